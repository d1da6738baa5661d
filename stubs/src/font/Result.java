// Replacement for a renamed support-library type: the outcome of a font request.
package font;

import android.graphics.Typeface;

/**
 * A loaded typeface (status 0) or the failure status of a font request.
 */
public final class Result {
    public final int status;
    public final Typeface typeface;

    public Result(int status, Typeface typeface) {
        this.status = status;
        this.typeface = typeface;
    }
}
