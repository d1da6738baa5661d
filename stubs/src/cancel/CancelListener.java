// Replacement for a renamed support-library interface: told when an operation is cancelled.
package cancel;

/**
 * Told when an operation is cancelled.
 */
public interface CancelListener {
    void onCancel();
}
