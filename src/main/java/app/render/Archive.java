package app.render;

/**
 * One archive of the update server's data: its index and the groups and files in it.
 */
public class Archive {
}
