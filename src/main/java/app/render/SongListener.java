package app.render;

/**
 * Something that wants to hear which song plays; while one or more are registered in
 * MusicQueue.listeners, each song change is reported to the server.
 */
public interface SongListener {
}
