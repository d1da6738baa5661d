/*
 * A one-constant world kind; DEFAULT is its only value.
 */
package app.render;

/**
 * Kind of the world the client is on; PlayerSync keeps the focused player's moves inside the scene
 * bounds only on a DEFAULT world.
 */
public enum WorldType {
    DEFAULT
}
