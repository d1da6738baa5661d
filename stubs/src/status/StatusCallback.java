// Replacement for a renamed profile-installer interface: told the outcome of a profile install.
package status;

/**
 * Receives the diagnostics and the result code of a profile install.
 */
public interface StatusCallback {
    void onProfileCompressed();

    void onResult(int code, Object data);
}
