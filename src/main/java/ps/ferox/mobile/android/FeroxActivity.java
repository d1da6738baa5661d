/*
 * Hosts the game on Android. The constructor builds a fixed table of launch parameters, onCreate
 * lets launching-intent extras override them, and getParam serves them. onCreate also sets up the
 * GameView, whose size changes reach a GameLauncher, puts the window in immersive fullscreen and
 * registers a keyboard layout Slot keyed by a KeyboardListener. Error codes from the client become
 * user messages handed to the UI thread. On destroy, the task's root instance waits five seconds
 * before destroying its live client and then ends the process.
 */
package ps.ferox.mobile.android;

import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import app.ui.FullscreenListener;
import app.ui.GameLauncher;
import app.ui.KeyboardToggler;
import app.ui.Viewport;

import base.BaseActivity;
import base.IndexedRunnable;

import collections.MapSizing;

import common.ValueType;

import app.render.Camera;
import app.render.FrameLimiter;

import io.sentry.internal.debugmeta.c_2;

import java.util.HashMap;

import keyboard.Slot;

import lazy.LazyInitializer;
import lazy.LazyModes;

import listeners.KeyboardListener;

import osrs.Client;
import osrs.GameShell;

public final class FeroxActivity extends BaseActivity {

	public static final int INITIAL_STATE = 0;

	/**
	 * Immersive UI mask: SYSTEM_UI_FLAG_IMMERSIVE_STICKY | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
	 * | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | SYSTEM_UI_FLAG_LAYOUT_STABLE | SYSTEM_UI_FLAG_FULLSCREEN
	 * | SYSTEM_UI_FLAG_HIDE_NAVIGATION | SYSTEM_UI_FLAG_LOW_PROFILE.
	 */
	private static final int DESIRED_UI_FLAGS = 5895;

	public boolean sessionStarted;
	public GameView gameView;
	public Client client;

	public final c_2 debugMeta;

	public final HashMap<String, String> params;

	public FeroxActivity() {
		ValueType[] entries = new ValueType[]{new ValueType("codebase", "http://world1.game.example"), new ValueType("2", "https://payments.jagex.com/"), new ValueType("3", "true"), new ValueType("4", "1"), new ValueType("5", "1"), new ValueType("6", "0"), new ValueType("7", "0"), new ValueType("8", "true"), new ValueType("9", "p1cxIGuofoKN6D3mDdihco3oPeYN2KFy2DCquj7JMmEKzxp0igXplg"), new ValueType("10", "5"), new ValueType("11", "https://auth.jagex.com/"), new ValueType("12", "1"), new ValueType("13", ".runescape.com"), new ValueType("14", "0"), new ValueType("15", "0"), new ValueType("16", "false"), new ValueType("17", "https://api.game.example/game/worlds/slr"), new ValueType("18", " "), new ValueType("19", "YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com"), new ValueType("20", "https://social.auth.jagex.com/"), new ValueType("21", "-1"), new ValueType("22", "https://auth.runescape.com/"), new ValueType("25", "238"), new ValueType("28", "https://account.jagex.com/"), new ValueType("js5", "world1.game.example"), new ValueType("js5port", "43594")};
		HashMap map = new HashMap<>(MapSizing.capacityFor(26));
		// The bound is the literal 26, the length of entries above; a longer array would have its
		// extra entries skipped, and a shorter one would throw ArrayIndexOutOfBoundsException.
		for (int i = 0; i < 26; i++) {
			ValueType entry = entries[i];
			map.put(entry.key, entry.value);
		}
		params = map;
		int mode = LazyModes.DEFAULT;
		debugMeta = new c_2(new LazyInitializer(this, 7));
	}

	@Override
	public final String getParam(String name) {
		return params.get(name);
	}

	public final Viewport getViewport() {
		return this.gameView.getViewport();
	}

	public final void showError(String s) {
		try {
			PackageInfo pinfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
			String versionName = pinfo.versionName;
			// From API 28 the long version code comes from getLongVersionCode, boxed as Long;
			// older releases read the int field, so the printed number looks alike either way.
			Number versionCode = (Build.VERSION.SDK_INT >= 28) ? Long.valueOf(pinfo.getLongVersionCode()) : pinfo.versionCode;
			// Each hashCode test only picks a candidate and equals confirms it, so any other
			// string, even one with a colliding hash, is shown as given; "js5connect_outofdate"
			// becomes the re-download message ending "Current Version: <name> (<code>)", while
			// "crash" gets a restart message without the version.
			String text = s.hashCode() != 94921639 ? (s.hashCode() != 1504316210 ? (s.hashCode() != 2071557982 || !s.equals("js5connect") ? s : "Unable to connect to the update server.\nVerify you have the latest version of the app.\nCurrent Version: " + versionName + " (" + versionCode + ")") : s.equals("js5connect_outofdate") ? "The app has been updated, please re-download the app.\nCurrent Version: " + versionName + " (" + versionCode + ")" : s) : (s.equals("crash") ? "The app has crashed.\nPlease restart the app." : s);
			this.runOnUiThread(new IndexedRunnable(this, 23, text));
		} catch (Throwable throwable) {
			// getPackageInfo can throw the checked NameNotFoundException; sneakyThrow passes it
			// and any other throwable on unwrapped.
			throw sneakyThrow(throwable);
		}

	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// Only the root activity of the task runs the game; any other instance closes itself
		if (!isTaskRoot()) {
			super.onCreate(savedInstanceState);
			finish();
			return;
		}
		getWindow().setFormat(3);
		super.onCreate(savedInstanceState);
		setContentView(2131427356);
		getWindow().getDecorView().setBackgroundColor(-16777216);
		this.gameView = (GameView) this.findViewById(2131230913);
		GameView gameView = this.gameView;
		// Extras of the launching intent replace the params of the same key, e.g. codebase, js5
		// and js5port for a server on this machine.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			for (String key : extras.keySet()) {
				// String.valueOf turns non-string extras such as ints into text, and a null extra
				// into "null".
				params.put(key, String.valueOf(extras.get(key)));
			}
		}
		gameView.setOnSizeChangedListener(new GameLauncher(this));
		this.getWindow().getDecorView().setSystemUiVisibility(DESIRED_UI_FLAGS);
		KeyboardListener c = new KeyboardListener(13, this);
		// A Slot registered under an equal KeyboardListener, such as one from an earlier instance,
		// is detached first by clearing its callback and removing its layout listener, so only one
		// Slot stays attached per key.
		if (Slot.registry.containsKey(c)) {
			Slot old = (Slot) Slot.registry.get(c);
			old.callback = null;
			old.rootView.getViewTreeObserver().removeOnGlobalLayoutListener(old);
			Slot.registry.remove(c);
		}

		Slot listener = new Slot();
		listener.state = null;
		listener.callback = c;
		// The first child of the content frame is the layout that setContentView inflated above,
		// so this must run after it.
		listener.rootView = ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
		listener.rootView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
		listener.density = this.getResources().getDisplayMetrics().density;
		Slot.registry.put(c, listener);
	}

	@Override
	public final void onResume() {
		super.onResume();
		View decorView = this.getWindow().getDecorView();
		decorView.setFocusableInTouchMode(true);
		this.getWindow().getDecorView().setSystemUiVisibility(DESIRED_UI_FLAGS);
		decorView.setOnSystemUiVisibilityChangeListener(new FullscreenListener(this));
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		if (this.isTaskRoot()) {
			// Give the running client time to shut down before the process exits
			GameShell client = this.client;
			// Only this activity's client, while it is still GameShell.instance and not yet
			// killed, is shut down: killTime is stamped, the thread sleeps 5000 ms, then destroy
			// runs.
			if (client != null && GameShell.instance == client && !GameShell.killed) {
				GameShell.killTime = Camera.currentTimeMillis();
				FrameLimiter.sleepMillis(5000L);
				client.destroy();
			}

			// The throw after System.exit only marks this path as never continuing.
			System.exit(0);
			throw new RuntimeException("System.exit returned normally, while it was supposed to halt JVM.");
		}
	}

	public final void scheduleRefresh() {
		this.runOnUiThread(new KeyboardToggler(this, 1));
	}

	public final void scheduleHide() {
		this.runOnUiThread(new KeyboardToggler(this, 0));
	}

	/** Brings up the soft keyboard for the title screen's form, whose field has the focus. */
	public final void repaint() {
		this.scheduleHide();
	}

	/** Puts the soft keyboard away as the title screen starts logging in. */
	public final void resetLogin() {
		this.scheduleRefresh();
	}

	/**
	 * T is inferred as RuntimeException at the call and the cast is unchecked, so a checked
	 * throwable leaves undeclared and unwrapped; the return type lets callers write throw
	 * sneakyThrow(...).
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
