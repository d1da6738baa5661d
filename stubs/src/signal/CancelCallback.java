// Replacement for the renamed cancellation-signal listener of the androidx core library.
package signal;

/**
 * Told when the operation it listens to is cancelled.
 */
public interface CancelCallback {
    void onCancel();
}
