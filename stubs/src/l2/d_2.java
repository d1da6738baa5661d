// Replacement for the renamed security manager of the SLF4J helpers, used only to read the
// classes on the calling stack.
package l2;

public final class d_2 extends SecurityManager {
    /**
     * Returns the classes on the current stack, innermost first.
     */
    @Override
    public Class[] getClassContext() {
        return super.getClassContext();
    }
}
