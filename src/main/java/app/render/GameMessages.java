/*
 * Sends the game's own notices to the chat history through a single call to Game.addChatMessage.
 */
package app.render;

/**
 * The game's own messages in the chat box, such as "You died!".
 */
public final class GameMessages {
	/** Adds text to the chat history as a game message (type 0), with no sender. */
	public final void addMessage(String text) {
		Game.addChatMessage(0, "", text, null);
	}
}
