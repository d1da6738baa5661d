package osrs;

/**
 * The client's shell: it owns the input bridge, the frame loop and the client's life cycle.
 */
public class GameShell {
}
