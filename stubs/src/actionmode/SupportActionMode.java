// Replacement for the renamed support-library action mode, under the name TaggedDelegate uses;
// the same thing as ActionModeBase.
package actionmode;

/**
 * A contextual action mode started by the support library.
 */
public abstract class SupportActionMode extends ActionModeBase {
}
