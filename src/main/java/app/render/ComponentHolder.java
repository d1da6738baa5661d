/*
 * Keeps one slot's list of actors together with a shared SoundSegment, three option strings and
 * per-slot state. The constructor creates the settings object and fills the options with empty
 * strings. reset clears that settings object and the mode, flags and buffer so the holder can be
 * reused. updateComponents hands the same settings object to every actor in the list.
 */
package app.render;

import java.util.ArrayList;

import osrs.Client;
import app.map.region.Category;
import app.map.region.Channel;
import app.map.region.Shape;
import app.map.region.SoundSegment;

public final class ComponentHolder {
    public final ArrayList components;
    public int frameCounter;
    public final SoundSegment settings;
    public OverlayKind mode;
    public PacketBuffer buffer;
    public byte flags;
    public String[] options;
    public int slot;
    public final ArchiveEntry animator;
    /**
     * Full tile position, known while the slot is active.
     */
    public final Coord position = new Coord();
    /**
     * Coarse region packed by Coord.pack while the slot is kept; -1 while it is active.
     */
    public int packedRegion;

    public ComponentHolder(int slot) {
        components = new ArrayList(1);
        frameCounter = 0;
        animator = new ArchiveEntry();
        options = new String[3];
        // This -1 is overwritten two lines below, so slot always ends up as the constructor
        // argument.
        this.slot = -1;
        settings = new SoundSegment();
        this.slot = slot;
        // Each of the three options starts as an empty string, so none is null.
        for (int index = 0; index < 3; ++index) {
            options[index] = "";
        }
    }

    public final void setPackedRegion(int packedRegion) {
        this.packedRegion = packedRegion;
    }

    public final void removeComponent(Npc npc) {
        Client.clientSettings.getClass();
        // The focus is cleared before removal so Game.focusedNpc does not stay pointed at an npc
        // that has left this holder.
        if (Game.focusedNpc == npc) {
            Game.focusedNpc = null;
        }
        components.remove(npc);
    }

    public final void updateComponents() {
        for (int index = 0; index < components.size(); ++index) {
            // Every element is cast to Actor, so the list must hold only Actor instances; each
            // receives the same settings object.
            Actor actor = (Actor) components.get(index);
            actor.setMoveState(settings);
        }
    }

    public final void reset(int frameCounter) {
        this.frameCounter = frameCounter;
        // All numeric fields of the segment go to -1 and its enums to OFF, FOURTH and NONE.
        Channel channel = Channel.OFF;
        SoundSegment fast = settings;
        fast.channel = channel;
        fast.shape = Shape.FOURTH;
        fast.reverse = false;
        Category category = Category.NONE;
        fast.curve = category;
        fast.position = -1;
        fast.duration = -1;
        fast.startTime = -1;
        fast.startFrame = -1;
        fast.volume = -1;
        fast.panning = -1;
        fast.endTime = -1;
        flags = 0;
        mode = OverlayKind.WALK;
        buffer = null;
    }
}
