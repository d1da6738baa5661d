package app.render;

/**
 * Sends exceptions that end a thread to Game.logError. The thread still terminates.
 */
public final class ErrorHandler implements Thread.UncaughtExceptionHandler {
	@Override
	public final void uncaughtException(Thread thread, Throwable e) {
		Game.logError(null, e);
	}

	/**
	 * Reports an exception that was caught, with where it happened, as Game.reportError does.
	 */
	public final void report(String message, Throwable e) {
		Game.reportError(message, e);
	}
}
