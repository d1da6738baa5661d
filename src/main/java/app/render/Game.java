package app.render;

/**
 * The client's shared game state and the static helpers that the rest of the client calls.
 */
public class Game {
}
