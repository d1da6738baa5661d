/*
 * Turns incoming key events into records on the ClientStateListener held in entries. Typed
 * characters become pairs of kind 3, mapped key presses kind 1 and releases kind 2. Each case
 * locks the listener while it updates listeners and allowedKeys, copies the event's consumed flag
 * into Game.keyEventConsumed, then marks the event consumed and clears that flag. With no
 * listener, events are ignored.
 */
package app.render;

import events.InputEvent;

public final class KeyInputHandler {

    /**
     * The ClientStateListener that receives the records.
     */
    public Object entries;
    
    public engine.InputBridge inputSource;
    
    public final void handleKeyEvent(InputEvent event) {
        
        ClientStateListener listener = (ClientStateListener) this.entries;
        
        if (listener != null) {
            
            switch(event.id) {
                
                case 400:
                    
                    synchronized(listener) {
                        
                        ClientStateListener.isLoggedInAndReady(event);
                        
                        Game.keyEventConsumed = event.consumed;
                        
                        char ch = event.keyChar;
                        
                        if (ch != 0 && ch != '\uffff') {
                            
                            if (ch > 0 && ch < 128 || ch >= 160 && ch <= 255) {
                                listener.listeners.add(new IndexedPair(3, ch));
                            } else {
                                
                                boolean allowed = false;
                                
                                if (ch != 0) {
                                    char[] editorKeys = Game.extraKeyChars;
                                    // Game.extraKeyChars must hold at least 32 entries.
                                    for (int i = 0; i < 32; i++) {
                                        char key = editorKeys[i];
                                        if (ch == key) {
                                            allowed = true;
                                            break;
                                        }
                                    }
                                }
                                
                                if (allowed) {
                                    listener.listeners.add(new IndexedPair(3, ch));
                                }
                                
                            }
                            
                        }
                        
                        event.consumed = true;
                        Game.keyEventConsumed = false;
                    }
                    
                    break;
                    
                // Event 401 marks a key down through Game.keyCodeMap for codes 0 to 520. A mapped
                // value with bit 0x80 set is ignored on press.
                case 401:
                    
                    synchronized(listener) {
                        
                        ClientStateListener.isLoggedInAndReady(event);
                        
                        Game.keyEventConsumed = event.consumed;
                        int keyCode = event.keyCode;
                        
                        int index = -1;
                        
                        // Codes outside 0 to 520 leave index at -1, so nothing is recorded.
                        if (keyCode >= 0 && keyCode < 521) {
                            int mapped = Game.keyCodeMap[keyCode];
                            if ((mapped & 0x80) == 0) {
                                index = mapped;
                            }
                        }
                        
                        if (index >= 0) {
                            // Only a fresh press, where the flag was clear, resets state (the idle count).
                            // Repeats while the key is held leave it alone.
                            if (!listener.allowedKeys[index]) {
                                listener.state = 0;
                            }
                            
                            listener.allowedKeys[index] = true;
                            listener.listeners.add(new IndexedPair(1, index));
                        }
                        
                        event.consumed = true;
                        Game.keyEventConsumed = false;
                    }
                    
                    break;
                    
                // Event 402 releases a key and strips bit 0x80 rather than rejecting it, so a key
                // ignored on press still records a release and clears its flag.
                case 402:
                    
                    synchronized(listener) {
                        
                        ClientStateListener.isLoggedInAndReady(event);
                        
                        Game.keyEventConsumed = event.consumed;
                        int keyCode = event.keyCode;
                        
                        int index = -1;
                        
                        if (keyCode >= 0 && keyCode < 521) {
                            int mapped = Game.keyCodeMap[keyCode];
                            index = mapped & ~0x80;
                        }
                        
                        if (index >= 0) {
                            listener.allowedKeys[index] = false;
                            listener.listeners.add(new IndexedPair(2, index));
                        }
                        
                        event.consumed = true;
                        Game.keyEventConsumed = false;
                    }
            }
            
        }
        
    }
    
}
