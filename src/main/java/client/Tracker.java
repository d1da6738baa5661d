package client;

/**
 * Per-settings tracker, made with each Settings holder.
 */
public final class Tracker {
}
