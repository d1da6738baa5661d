// Replacement for a renamed fragment-library interface: an operation that a cancel signal ends.
package androidx.fragment.app;

/**
 * Ends the operation it stands for.
 */
public interface O_2 {
    void a();
}
