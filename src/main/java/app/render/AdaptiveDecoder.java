/*
 * Produces a piecewise-linear run of values. Parallel thresholds and values tables hold
 * breakpoints: each threshold is a fraction of 65536 of the run length, and each value is a 16-bit
 * level. decode interpolates between breakpoints in fixed point with 15 fractional bits. The
 * default tables are a single ramp from 0 to 65535. Call reset before each new run.
 */
package app.render;

public final class AdaptiveDecoder {

    public int start;

    public int step;

    public int scale;

    public int[] thresholds;

    public int[] values;

    public int tableSize = 2;

    public int lastValue;

    public int index;

    public int slope;

    public int count;

    public int bound;

    public AdaptiveDecoder() {
        this.thresholds = new int[this.tableSize];
        this.values = new int[this.tableSize];
        this.thresholds[0] = 0;
        this.thresholds[1] = 65535;
        this.values[0] = 0;
        this.values[1] = 65535;
    }

    public final void reset() {
        this.index = 0;
        this.count = 0;
        this.lastValue = 0;
        this.bound = 0;
        this.slope = 0;
    }

    public final int decode(int total) {
        // Once count reaches the current breakpoint's bound, it loads the next breakpoint and
        // recomputes the slope. Example with the default tables and total 100: lastValue becomes
        // 0, index becomes 1, bound becomes 65535/65536*100 = 99, and slope becomes
        // (65535<<15)/99. If the new bound does not exceed count, the previous slope is kept.
        if (this.count >= this.bound) {
            this.lastValue = this.values[this.index++] << 15;
            // Clamping makes the last breakpoint repeat on every later call instead of indexing
            // past the table.
            if (this.index >= this.tableSize) {
                this.index = this.tableSize - 1;
            }

            this.bound = (int) ((double) this.thresholds[this.index] / 65536.0D * (double) total);
            if (this.bound > this.count) {
                this.slope = ((this.values[this.index] << 15) - this.lastValue)
                        / (this.bound - this.count);
            }
        }

        lastValue += slope;
        count++;
        // This parses as (lastValue - slope) >> 15, so it returns the level before this call's
        // step. The first call of a run returns the breakpoint value itself.
        return this.lastValue - this.slope >> 15;
    }

    public final void readHeader(PacketBuffer header) {
        this.start = header.readUnsignedByte();
        this.step = header.readInt();
        this.scale = header.readInt();
        readTables(header);
    }

    public final void readTables(PacketBuffer packet) {
        // Replaces the default tables. The size is one unsigned byte, so there are 0 to 255
        // entries, each stored as two unsigned shorts: threshold, then value.
        this.tableSize = packet.readUnsignedByte();
        this.thresholds = new int[this.tableSize];
        this.values = new int[this.tableSize];
        for (int i = 0; i < this.tableSize; i++) {
            this.thresholds[i] = packet.readUnsignedShort();
            this.values[i] = packet.readUnsignedShort();
        }
    }
}
