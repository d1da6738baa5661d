package osrs;

/**
 * The game client: its static state and the per-tick logic that the shell's loop runs.
 */
public final class Client extends GameShell {
}
