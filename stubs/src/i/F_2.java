// Replacement for the renamed submenu class of the androidx appcompat library.
package i;

/**
 * A submenu: z is the menu it opens from, and its root is that menu's root.
 */
public class F_2 extends m_2 {
    public final m_2 z;

    public F_2(m_2 parent) {
        this.z = parent;
    }

    @Override
    public m_2 k() {
        return z.k();
    }
}
