// Replacement for a renamed androidx fragment callback: told when a cancelled animation has ended.
package androidx.fragment.app;

public interface e_2 {
    void d();
}
