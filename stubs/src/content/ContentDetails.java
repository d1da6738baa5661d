// Replacement for a renamed support-library interface: the parts of received content (the
// framework's ContentInfo on API 31 and later).
package content;

import android.content.ClipData;
import android.view.ContentInfo;

/**
 * Reads the parts of one received content.
 */
public interface ContentDetails {
    ClipData getClip2();

    int getFlags2();

    int getSource2();

    ContentInfo getContentInfo();
}
