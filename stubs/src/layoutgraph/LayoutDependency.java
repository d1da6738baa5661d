// Replacement for a renamed constraint-layout analyzer type (the library's own members are
// package-private): something told when a node of the layout dependency graph is resolved.
package layoutgraph;

/**
 * Told when a node it depends on has been resolved.
 */
public interface LayoutDependency {
    void update(LayoutDependency source);
}
