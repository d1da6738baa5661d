// Replacement for the renamed support-library menu wrapper, under the name DataHolder uses; the
// same thing as MenuWrapper.
package menu;

import android.content.Context;

/**
 * A framework menu that passes every call on to the support menu it wraps.
 */
public class WrappedMenu extends MenuWrapper {

    public WrappedMenu(Context context, InternalMenu wrapped) {
        super(context, wrapped);
    }
}
