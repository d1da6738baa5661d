// Replacement for a renamed emoji-library task: loads the emoji font on the loader's executor and
// reports the result, then lets the executor end.
package androidx.emoji2.text;

import android.graphics.Typeface;

import java.io.File;
import java.util.concurrent.ThreadPoolExecutor;

import app.profileinstaller.Wrapper;
import loading.LoadCallback;

/**
 * Loads the system emoji font for a loader wrapper (kind 19, holding the application context).
 */
public final class k_2 implements Runnable {
    /** The emoji font the device ships. */
    public static final String FONT_PATH = "/system/fonts/NotoColorEmoji.ttf";

    public final Wrapper loader;
    public final LoadCallback callback;
    public final ThreadPoolExecutor executor;
    public final int kind;

    public k_2(Wrapper loader, LoadCallback callback, ThreadPoolExecutor executor, int kind) {
        this.loader = loader;
        this.callback = callback;
        this.executor = executor;
        this.kind = kind;
    }

    @Override
    public void run() {
        try {
            File font = new File(FONT_PATH);
            if (!font.isFile()) {
                throw new RuntimeException("EmojiCompat font provider not available on this device.");
            }
            callback.onLoaded(Typeface.createFromFile(font));
        } catch (Throwable throwable) {
            callback.onFailed(throwable);
        } finally {
            executor.shutdown();
        }
    }
}
