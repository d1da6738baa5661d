/*
 * Picks one sound entry from a definition's per-parameter list and pushes it into a CacheIndex
 * sink, either unpositioned or at the tile derived from dropX and dropY. A list with more than one
 * entry is chosen by a weighted random roll. The call gives up if no owner is set, if the sink
 * already holds 50 entries, or if the roll matches no entry.
 */
package app.render;

import java.util.ArrayList;

public final class LootSpawner {

    /**
     * Fine coordinates; spawnDrop turns them into tile coordinates with (value - 64) >> 7.
     */
    public int dropX;

    public int dropY;

    public MapView owner;

    public boolean enabled;

    public final CacheIndex sink;

    public LootSpawner(CacheIndex sink) {
        this.sink = sink;
    }

    /**
     * Does nothing unless owner is set, the sink has fewer than 50 entries, and target has a
     * non-empty list for param.
     */
    public final void spawnDrop(ObjectDefinition4 target, int param) {
        if (null != owner) {
            if (sink.size < 50) {
                if (target.multiLocs != null && target.multiLocs.containsKey(param)) {
                    ArrayList entries = (ArrayList) target.multiLocs.get(param);

                    if (!entries.isEmpty()) {
                        // A single entry is taken without rolling.
                        int pick = 0;

                        if (entries.size() > 1) {
                            // weighted pick: each entry's endTick is its share of a 1..100 roll,
                            // a roll past the summed chances picks nothing
                            int roll = (int) (Math.random() * 100.0) + 1;
                            int total = 0;
                            int i = 0;
                            for (SoundSettings entry : (ArrayList<SoundSettings>) entries) {
                                // Example with endTicks 30 and 50: a roll of 20 picks entry 0 (0
                                // <= 20 < 30), 45 picks entry 1 (30 <= 45 < 80), and 90 runs past
                                // the end, so nothing is pushed.
                                int end = entry.endTick + total;
                                if (total <= roll && roll < end) {
                                    break;
                                }

                                ++i;
                                total = end;
                            }

                            if (i >= entries.size()) {
                                return;
                            }

                            pick = i;
                        }

                        SoundSettings chosen = (SoundSettings) entries.get(pick);
                        if (null != chosen) {
                            int gainLevel = chosen.gainLevel;
                            // A gain level of 0 is pushed with zero position and gain, and only
                            // while enabled; any other level is pushed whether or not enabled is
                            // set.
                            if (gainLevel == 0) {
                                if (enabled) {
                                    sink.pushEntry(owner.layers, chosen.startTick, 0, 0, 0, chosen.pitchShift, chosen.delayTicks, 0, target.hasOverlay);
                                }
                            } else {
                                // Example: dropY 704 gives (704 - 64) >> 7 = 5. localY is passed
                                // before localX.
                                int localY = dropY - 64 >> 7;
                                int localX = dropX - 64 >> 7;
                                sink.pushEntry(owner.layers, chosen.startTick, localY, localX, gainLevel, chosen.pitchShift, chosen.delayTicks, 0, target.hasOverlay);
                            }
                        }
                    }
                }
            }
        }
    }
}
