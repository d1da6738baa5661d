// Replacement for a renamed emoji-library interface: told when the emoji metadata has loaded or
// failed to load.
package loading;

/**
 * Receives the result of loading emoji metadata.
 */
public interface LoadCallback {
    void onLoaded(Object repository);

    void onFailed(Throwable throwable);
}
