/*
 * Parses a skeleton definition from bytes: a count, one id byte per entry, one length byte per
 * entry, then all value bytes grouped by entry. An optional trailing section builds a RootSolver
 * of FrameSet records linked to parent records by index; without it, nodes stays null.
 */
package app.render;

public final class SkeletonData extends LinkNode {
    public final int[] ids;
    public final int[][] values;
    public final RootSolver nodes;
    public final int count;

    public SkeletonData(byte[] flat) {
        PacketBuffer buffer = new PacketBuffer(flat);
        this.count = buffer.readUnsignedByte();
        this.ids = new int[this.count];
        this.values = new int[this.count][];

        // Example: the bytes 2, 5, 7, 1, 2, 9, 3, 4 give count 2, ids 5 and 7, and values [9] and
        // [3, 4].
        int j;
        for (j = 0; j < this.count; j++) {
            this.ids[j] = buffer.readUnsignedByte();
        }

        for (j = 0; j < this.count; j++) {
            this.values[j] = new int[buffer.readUnsignedByte()];
        }

        for (j = 0; j < this.count; j++) {
            for (int k = 0; k < this.values[j].length; k++) {
                this.values[j][k] = buffer.readUnsignedByte();
            }
        }

        RootSolver solver = null;
        // The trailing section is parsed only when this position check against data.length passes.
        if (buffer.position * -661977895 < buffer.data.length) {
            int size = buffer.readUnsignedShort();
            if (size > 0) {
                solver = new RootSolver();
                solver.data = new FrameSet[size];
                solver.count = buffer.readUnsignedByte();

                for (int i = 0; i < ((FrameSet[]) solver.data).length; i++) {
                    FrameSet matrix = new FrameSet(solver.count, buffer);
                    ((FrameSet[]) solver.data)[i] = matrix;
                }

                // Indices and parent links are set in separate passes after every FrameSet exists,
                // because a header may point to a later record; a negative header means no parent.
                for (int i = 0; i < ((FrameSet[]) solver.data).length; i++) {
                    ((FrameSet[]) solver.data)[i].index = i;
                }

                for (int i = 0; i < ((FrameSet[]) solver.data).length; i++) {
                    FrameSet matrix = ((FrameSet[]) solver.data)[i];
                    if (matrix.header >= 0) {
                        matrix.parent = ((FrameSet[]) solver.data)[matrix.header];
                    }
                }
            }
        }

        this.nodes = solver;
    }
}
