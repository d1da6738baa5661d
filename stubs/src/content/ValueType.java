// Replacement for a renamed support-library interface: builds received content part by part.
package content;

import android.net.Uri;
import android.os.Bundle;

/**
 * Builds received content.
 */
public interface ValueType {
    void setLinkUri(Uri uri);

    void setFlagsValue(int flags);

    void setExtras(Bundle extras);

    ContentHolder build();
}
