// Replacement for a renamed support-library type: wraps a framework accessibility node.
package accessibility;

import android.view.accessibility.AccessibilityNodeInfo;

/**
 * One accessibility node.
 */
public final class NodeInfo {
    public final AccessibilityNodeInfo info;

    public NodeInfo(AccessibilityNodeInfo info) {
        this.info = info;
    }
}
