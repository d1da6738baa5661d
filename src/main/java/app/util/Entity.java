/*
 * Implementers answer both queries themselves; the interface supplies no default behaviour.
 */
package app.util;

/**
 * A drawn entity: whether it has a model and how high its animation lifts it.
 */
public interface Entity {
   boolean hasModel();

   int getAnimationHeight();
}
