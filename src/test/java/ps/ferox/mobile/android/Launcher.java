/*
 * Runs FeroxActivity once from a script file and reports what happens, for a person to replay
 * actions by hand. play builds the launching intent from system properties, starts the activity,
 * lets the first layout happen, looks up the game view, and then for each script line echoes it,
 * plays it through step and calls reportShown. The instance fields are state shared across those
 * calls: activity and view are set once by play and used by every step. shown and downTime carry
 * over from one call to the next. Every wait goes through idle, which advances both real time and
 * Robolectric's paused main looper.
 */
package ps.ferox.mobile.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import base.IndexedRunnable;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts FeroxActivity under Robolectric in a landscape phone-sized window and plays a person's
 * actions from a script file through the game view's touch and key listeners. Not part of the
 * test suite (its name keeps surefire from picking it up); run it with
 * {@code mvn -B -o -q test -Dtest=Launcher -Dscript=FILE [-Dextra.KEY=VALUE ...]}: each
 * extra.KEY property becomes an extra of the launching intent and so replaces that param of the
 * activity.
 *
 * <p>Script lines, coordinates in view pixels: {@code tap X Y}, {@code longpress X Y},
 * {@code drag X1 Y1 X2 Y2}, {@code pinch X Y FROM TO} (two fingers about X Y, FROM and TO pixels
 * apart), {@code text "..."}, {@code key NAME} (an Android key name without KEYCODE_, e.g. ENTER),
 * {@code wait MS} and {@code screenshot FILE.png}. Blank lines and lines starting with # are
 * skipped. The client's log goes to standard output, as do every error text the activity shows
 * and every activity it starts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h400dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public final class Launcher {

    /** Id of the game view in the activity's layout. */
    static final int GAME_VIEW = 0x7f0800c1;

    Activity activity;
    /**
     * Null until play looks it up after the first idle; if the layout has no view with GAME_VIEW,
     * every input step then fails with a NullPointerException.
     */
    View view;
    /**
     * Last error text seen, or null when none is on screen; this lets a text be printed once while
     * it stays shown, and again if it goes away and comes back.
     */
    String shown;

    @Test
    public void play() throws Exception {
        // Set before the activity is built so that log lines written during its start-up also
        // reach standard output.
        ShadowLog.stream = System.out;
        Intent intent = new Intent();
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith("extra.")) {
                // For example, -Dextra.js5port=43594 becomes the extra "js5port" with the string
                // value "43594"; substring(6) drops the six characters of "extra.", and values are
                // always strings.
                intent.putExtra(name.substring(6), System.getProperty(name));
            }
        }
        // Looked up by name, so a missing class fails here at run time with
        // ClassNotFoundException, and a class that is not an Activity fails with
        // ClassCastException.
        Class<? extends Activity> type = Class.forName("ps.ferox.mobile.android.FeroxActivity").asSubclass(Activity.class);
        activity = Robolectric.buildActivity(type, intent).setup().get();
        // The first layout sizes the game view, which starts the client.
        idle(100);
        view = activity.findViewById(GAME_VIEW);
        // Called once before the script so that errors and started activities from start-up are
        // printed, and so that shown holds the text already on screen.
        reportShown();
        // With no -Dscript property, getProperty gives null and Paths.get throws a
        // NullPointerException before any step runs.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script")), StandardCharsets.UTF_8)) {
            line = line.trim();
            // The line is trimmed first, so indented blank lines and indented # lines are skipped
            // too.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            step(line);
            reportShown();
        }
    }

    /** Plays one script line. */
    void step(String line) throws IOException {
        // Extra words after an action's arguments are ignored; too few arguments throw
        // ArrayIndexOutOfBoundsException, which ends the whole run.
        String[] w = line.split("\\s+");
        switch (w[0]) {
            case "tap":
                // A finger's tap: down for about 100 ms.
                touch(MotionEvent.ACTION_DOWN, f(w[1]), f(w[2]));
                idle(100);
                touch(MotionEvent.ACTION_UP, f(w[1]), f(w[2]));
                idle(50);
                break;
            case "longpress":
                touch(MotionEvent.ACTION_DOWN, f(w[1]), f(w[2]));
                idle(800);
                touch(MotionEvent.ACTION_UP, f(w[1]), f(w[2]));
                // No idle follows the release, unlike tap, so the next script line starts at once.
                break;
            case "drag": {
                float x1 = f(w[1]), y1 = f(w[2]), x2 = f(w[3]), y2 = f(w[4]);
                touch(MotionEvent.ACTION_DOWN, x1, y1);
                // Ten moves about one 16 ms frame apart; for drag 0 0 100 50 the finger passes
                // (10,5), (20,10) … (100,50), so the last move already reaches the point where the
                // finger lifts.
                for (int i = 1; i <= 10; i++) {
                    idle(16);
                    touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
                }
                touch(MotionEvent.ACTION_UP, x2, y2);
                break;
            }
            case "pinch":
                pinch(f(w[1]), f(w[2]), f(w[3]), f(w[4]));
                break;
            case "text": {
                // The text lies between the first and the last quote, so inner quotes are kept; a
                // line with no quote gives substring(0, -1), which throws
                // StringIndexOutOfBoundsException.
                String text = line.substring(line.indexOf('"') + 1, line.lastIndexOf('"'));
                KeyEvent[] events = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray());
                for (KeyEvent event : events) {
                    // Events go straight to the game view, not through the activity's window, so
                    // only the view's own key handling sees them.
                    view.dispatchKeyEvent(event);
                    idle(10);
                }
                break;
            }
            case "key": {
                int code = KeyEvent.keyCodeFromString("KEYCODE_" + w[1]);
                long now = SystemClock.uptimeMillis();
                // Both events share the down time now; the up event's time is about 50 ms later.
                // For example, key ENTER looks up "KEYCODE_ENTER".
                view.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
                idle(50);
                view.dispatchKeyEvent(new KeyEvent(now, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, code, 0));
                break;
            }
            case "wait":
                idle(Long.parseLong(w[1]));
                break;
            case "screenshot": {
                // The decor view covers the whole window, so overlays such as the error text
                // appear in the picture; the NATIVE graphics mode on the class is what makes draw
                // produce real pixels.
                View decor = activity.getWindow().getDecorView();
                Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
                decor.draw(new Canvas(bitmap));
                // The path is relative to the working directory, and an existing file is
                // overwritten; try-with-resources closes the file even when compress throws.
                try (FileOutputStream out = new FileOutputStream(w[1])) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("saved " + w[1] + " (" + decor.getWidth() + "x" + decor.getHeight() + ")");
                break;
            }
            default:
                // play does not catch this, so an unknown action stops the remaining script.
                throw new IllegalArgumentException("unknown action: " + line);
        }
    }

    /**
     * Down time of the current gesture. It is set at every ACTION_DOWN in touch and at the start
     * of a pinch, so that all events of one gesture report the same down time.
     */
    long downTime;

    /** Sends one single-finger touch event to the game view. */
    void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = now;
        }
        MotionEvent event = MotionEvent.obtain(downTime, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Recycling returns the event to the platform's pool, so the view must not keep a
        // reference to it after dispatch.
        event.recycle();
    }

    /** Two fingers about (x, y) move from distance from to distance to apart, in 10 steps. */
    void pinch(float x, float y, float from, float to) {
        // Set here because touch2, unlike touch, never records the down time itself.
        downTime = SystemClock.uptimeMillis();
        touch2(MotionEvent.ACTION_DOWN, 1, x, y, from);
        // The pointer index 1 is shifted into the action's index bits, marking the second finger
        // as the one going down. For pinch 400 200 100 300, the fingers start at x 350 and 450 and
        // end at x 250 and 550.
        touch2(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, x, y, from);
        for (int i = 1; i <= 10; i++) {
            idle(16);
            touch2(MotionEvent.ACTION_MOVE, 2, x, y, from + (to - from) * i / 10);
        }
        // The second finger lifts while both are still reported, and then the last finger lifts
        // alone, as count 1, still at x - to/2.
        touch2(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, x, y, to);
        touch2(MotionEvent.ACTION_UP, 1, x, y, to);
    }

    /** Sends a touch event with count fingers placed d apart, level about (x, y). */
    void touch2(int action, int count, float x, float y, float d) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // Finger 0 sits left of the centre and finger 1 right of it, both on the same y.
            coords[i].x = i == 0 ? x - d / 2 : x + d / 2;
            coords[i].y = y;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // The trailing arguments are meta state 0, button state 0, x and y precision 1, device 0,
        // edge flags 0, source 0 and flags 0.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Lets ms pass, for the client's own threads in real time and for the UI thread. */
    void idle(long ms) {
        try {
            // Real sleep lets the client's own threads advance; idleFor then moves the paused main
            // looper's clock by the same time and runs the tasks that have come due.
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // The interrupt flag is restored rather than lost, and the looper is still advanced.
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Prints the error text the activity shows, when it is new, and each activity it starts (a link's browser). */
    void reportShown() {
        // Each getNextStartedActivity call removes the intent it returns, so every started
        // activity is printed exactly once.
        for (Intent started = shadowOf(activity).getNextStartedActivity(); started != null; started = shadowOf(activity).getNextStartedActivity()) {
            System.out.println("started: " + started.getAction() + " " + started.getData());
        }
        // The tag search covers the whole window, not just the game view, and uses the first view
        // it finds.
        View error = activity.getWindow().getDecorView().findViewWithTag(IndexedRunnable.ERROR_TAG);
        String text = error instanceof TextView ? ((TextView) error).getText().toString() : null;
        if (text != null && !text.equals(shown)) {
            System.out.println("shown: " + text);
        }
        shown = text;
    }

    static float f(String s) {
        // Accepts decimals; a word that is not a number throws NumberFormatException.
        return Float.parseFloat(s);
    }
}
