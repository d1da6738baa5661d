// Replacement for a renamed androidx saved-state owner type. The program only names it as the type
// of a value it stores (TaggedDelegate's tag 23) and calls nothing on it.
package state;

/**
 * Owns saved state.
 */
public class StateOwner {
}
