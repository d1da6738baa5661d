// Replacement for a renamed support-library type: the framework node provider that asks a
// wrapper for its nodes.
package accessibility;

import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import app.profileinstaller.Wrapper;

/**
 * Answers the framework's node requests from the wrapper's lookups.
 */
public final class NodeProvider extends AccessibilityNodeProvider {
    public final Wrapper owner;

    public NodeProvider(Wrapper owner) {
        this.owner = owner;
    }

    /**
     * No performAction or text search is forwarded here, so the framework defaults of false and
     * null apply.
     */
    @Override
    public AccessibilityNodeInfo createAccessibilityNodeInfo(int virtualViewId) {
        NodeInfo node = owner.lookupEntry(virtualViewId);
        return node == null ? null : node.info;
    }

    @Override
    public AccessibilityNodeInfo findFocus(int focus) {
        NodeInfo node = owner.lookupFallback(focus);
        return node == null ? null : node.info;
    }
}
