/*
 * Holds one public flag, true until setEnabled changes it.
 */
package app.render;

/**
 * The switch of the scene's sound effects. The title screen turns it off, as only its music
 * plays there.
 */
public final class AudioControl {
    public boolean enabled = true;

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
