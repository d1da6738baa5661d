// Build step for the update-server stand-in's data: writes the map region the game starts in, its
// locs, models, body kits, one NPC and their animations into the data folder; see the class comment.
package js5server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes one map region and what is drawn on it into the stand-in's folder, in the forms the
 * client's decoders read (RegionLoader, LocType2, ModelData2's layout without a trailer marker,
 * ModelDefinition2, ObjectDefinition2, ObjectDefinition4, TileSetLoader and SkeletonData):
 * <ul>
 * <li>archive 5, group 12850 (region 50, 50; tiles 3200 to 3263 on both axes): file 0 the terrain,
 * grass with a stone path and a hill in the north-east, file 1 the locs: two rows of walls, trees
 * and a well near the start tile (3222, 3222);</li>
 * <li>archive 2 (config): group 1 the grass underlay, 4 the path overlay, 6 the loc types (wall,
 * tree, well), 3 the body kits (head, torso, arms, legs), 9 the NPC (a sheep), 12 the animations
 * (0 idle, 1 walk);</li>
 * <li>archive 4: the models, plain boxes and pyramids, one colour each;</li>
 * <li>archive 0: frame set 0 (the idle and walk frames), archive 1: skeleton 0 (which vertex
 * labels each transform moves: 0 body, 1 and 2 legs, 3 and 4 arms).</li>
 * </ul>
 *
 * <p>Run from the project's root: {@code java stubs/src/js5server/RegionData.java [folder]},
 * default stubs/js5data.
 */
public final class RegionData {

    public static final int FRAMES = 0;
    public static final int SKELETONS = 1;
    public static final int CONFIG = 2;
    public static final int MODELS = 4;
    public static final int MAPS = 5;

    public static final int REGION = 50 << 8 | 50;

    public static final int GRASS = 0x4A8A34;
    public static final int PATH = 0x9E9A8E;

    /** Loc types: a straight wall, a tree and a well with an area sound. */
    public static final int WALL = 0;
    public static final int TREE = 1;
    public static final int WELL = 2;

    public static void main(String[] args) throws IOException {
        File folder = new File(args.length > 0 ? args[0] : "stubs/js5data");
        write(folder, MAPS, REGION, 0, terrain());
        write(folder, MAPS, REGION, 1, locs());
        write(folder, CONFIG, 1, 0, new byte[] {1, (byte) (GRASS >> 16), (byte) (GRASS >> 8), (byte) GRASS, 0});
        write(folder, CONFIG, 4, 0, new byte[] {1, (byte) (PATH >> 16), (byte) (PATH >> 8), (byte) PATH, 0});

        // Models: loc parts, the four kits and the sheep's two parts.
        write(folder, MODELS, 0, 0, model(box(-64, -240, -64, -48, 0, 64, 0xA05A3C, 0)));
        write(folder, MODELS, 1, 0, model(box(-12, -150, -12, 12, 0, 12, 0x6B4423, 0)));
        write(folder, MODELS, 2, 0, model(pyramid(-60, -130, -60, 60, -360, 60, 0x2E7D32)));
        write(folder, MODELS, 3, 0, model(box(-16, -200, -16, 16, -170, 16, 0xE0B080, 0)));
        write(folder, MODELS, 4, 0, model(box(-24, -168, -12, 24, -100, 12, 0x3050C0, 0)));
        write(folder, MODELS, 5, 0, model(box(-38, -166, -8, -26, -106, 8, 0x2840A0, 3), box(26, -166, -8, 38, -106, 8, 0x2840A0, 4)));
        write(folder, MODELS, 6, 0, model(box(-20, -98, -8, -4, 0, 8, 0x604020, 1), box(4, -98, -8, 20, 0, 8, 0x604020, 2)));
        write(folder, MODELS, 7, 0, model(box(-36, -100, -56, 36, -44, 56, 0xE8E8E0, 0)));
        write(folder, MODELS, 8, 0, model(box(-28, -42, -8, -14, 0, 8, 0x303030, 1), box(14, -42, -8, 28, 0, 8, 0x303030, 2)));
        write(folder, MODELS, 9, 0, model(box(-48, -60, -48, 48, 0, 48, 0x808080, 0)));
        write(folder, MODELS, 10, 0, model(box(-40, -64, -40, 40, -60, 40, 0x3070E0, 0)));

        // Loc types: 6 gives typed models (id, type), 7 untyped ones, 23 casts a shadow, 78 the
        // area sound (sound 2 within 3 tiles).
        write(folder, CONFIG, 6, WALL, concat(name("Wall"), new byte[] {6, 1, 0, 0, 0, 0, 0, 23, 0}));
        write(folder, CONFIG, 6, TREE, concat(name("Tree"), new byte[] {7, 2, 0, 0, 0, 1, 0, 0, 0, 2, 23, 0}));
        write(folder, CONFIG, 6, WELL, concat(name("Well"), new byte[] {7, 2, 0, 0, 0, 9, 0, 0, 0, 10, 78, 0, 2, 3, 0, 0}));

        // Kits of gender 0: category byte, then the model list.
        for (int kit = 0; kit < 4; kit++) {
            write(folder, CONFIG, 3, kit, new byte[] {1, (byte) kit, 2, 1, 0, (byte) (kit + 3), 0});
        }
        write(folder, CONFIG, 9, 0, concat(name("Sheep"), new byte[] {61, 2, 0, 0, 0, 7, 0, 0, 0, 8, 0}));

        // Animations: frames 0 and 1 of set 0 for idle, 2 to 5 for walking; durations in cycles.
        write(folder, CONFIG, 12, 0, sequence(new int[] {0, 1}, new int[] {30, 30}));
        write(folder, CONFIG, 12, 1, sequence(new int[] {2, 3, 4, 5}, new int[] {6, 6, 6, 6}));
        write(folder, SKELETONS, 0, 0, skeleton());
        int[][] frames = {
            {},
            {6, 0, -32, 0, 7, 4, 0, 0, 4, 0, -32, 0, 5, -4, 0, 0, 8, 0, -2, 0},
            {0, 0, -50, 0, 1, 20, 0, 0, 2, 0, -50, 0, 3, -20, 0, 0, 4, 0, -32, 0, 5, -16, 0, 0, 6, 0, -32, 0, 7, 16, 0, 0},
            {8, 0, -4, 0},
            {0, 0, -50, 0, 1, -20, 0, 0, 2, 0, -50, 0, 3, 20, 0, 0, 4, 0, -32, 0, 5, 16, 0, 0, 6, 0, -32, 0, 7, -16, 0, 0},
            {8, 0, -4, 0},
        };
        for (int frame = 0; frame < frames.length; frame++) {
            write(folder, FRAMES, 0, frame, frame(frames[frame]));
        }
        System.out.println("region " + REGION + " and its models written to " + folder);
    }

    /** Writes data as file of group in archive, making the folders. */
    public static void write(File folder, int archive, int group, int file, byte[] data) throws IOException {
        File dir = new File(folder, archive + "/" + group);
        dir.mkdirs();
        Files.write(new File(dir, String.valueOf(file)).toPath(), data);
    }

    /** The height byte of a region tile: flat (1, stored as 0) but for a hill around (44, 44). */
    public static int height(int x, int y) {
        double distance = Math.hypot(x - 44, y - 44);
        return distance >= 10 ? 1 : 1 + (int) ((10 - distance) * 4);
    }

    /**
     * Plane 0 of every tile: the path overlay (opcode 2, shape 0) on column 22 and row 22 from 10
     * to 40, the grass underlay (82 is underlay 1) and the height (opcode 1 and a byte). Planes 1
     * to 3 take generated heights (opcode 0).
     */
    public static byte[] terrain() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int plane = 0; plane < 4; plane++) {
            for (int x = 0; x < 64; x++) {
                for (int y = 0; y < 64; y++) {
                    if (plane == 0) {
                        if ((x == 22 || y == 22) && x >= 10 && x <= 40 && y >= 10 && y <= 40) {
                            writeShort(out, 2);
                            writeShort(out, 1);
                        }
                        writeShort(out, 82);
                        writeShort(out, 1);
                        out.write(height(x, y));
                    } else {
                        writeShort(out, 0);
                    }
                }
            }
        }
        return out.toByteArray();
    }

    /**
     * The locs by type id, each list in stream order (x, then y): walls (type 0) on the west edge
     * of x 27 from y 19 to 26 (rotation 0) and on the north edge of y 26 from x 28 to 31
     * (rotation 1), trees (type 10) and the well (type 10).
     */
    public static byte[] locs() {
        List<int[]> walls = new ArrayList<>();
        for (int y = 19; y <= 26; y++) {
            walls.add(new int[] {27, y, 0, 0});
        }
        for (int x = 28; x <= 31; x++) {
            walls.add(new int[] {x, 26, 0, 1});
        }
        int[][] trees = {{12, 34, 10, 0}, {16, 20, 10, 0}, {18, 27, 10, 0}, {31, 15, 10, 0}, {42, 42, 10, 0}, {46, 40, 10, 0}};
        int[][] wells = {{19, 21, 10, 0}};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int[][][] byType = {walls.toArray(new int[0][]), trees, wells};
        int previous = -1;
        for (int id = 0; id < byType.length; id++) {
            writeSmart(out, id - previous);
            previous = id;
            int position = 0;
            for (int[] loc : byType[id]) {
                int packed = loc[0] << 6 | loc[1];
                writeSmart(out, packed - position + 1);
                position = packed;
                out.write(loc[2] << 2 | loc[3]);
            }
            writeSmart(out, 0);
        }
        writeSmart(out, 0);
        return out.toByteArray();
    }

    /** Opcode 2 and a name ending in 0. */
    public static byte[] name(String name) {
        byte[] text = name.getBytes();
        byte[] out = new byte[text.length + 2];
        out[0] = 2;
        System.arraycopy(text, 0, out, 1, text.length);
        return out;
    }

    /** A sequence of frame set 0: opcode 1 (count, durations, frames, set ids), 2 looping over all frames. */
    public static byte[] sequence(int[] frames, int[] durations) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(1);
        writeShort(out, frames.length);
        for (int duration : durations) {
            writeShort(out, duration);
        }
        for (int frame : frames) {
            writeShort(out, frame);
        }
        for (int ignored : frames) {
            writeShort(out, 0);
        }
        out.write(2);
        writeShort(out, frames.length);
        out.write(0);
        return out.toByteArray();
    }

    /**
     * Nine transforms: an origin (type 0) and a turn (type 2) for each leg and arm, then a move
     * (type 1) of the whole body. The origins lie at the mean of the labelled vertices plus the
     * frame's offset, so the frames lift them to the hips and shoulders.
     */
    public static byte[] skeleton() {
        int[] types = {0, 2, 0, 2, 0, 2, 0, 2, 1};
        int[][] labels = {{1}, {1}, {2}, {2}, {3}, {3}, {4}, {4}, {0, 1, 2, 3, 4}};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(types.length);
        for (int type : types) {
            out.write(type);
        }
        for (int[] list : labels) {
            out.write(list.length);
        }
        for (int[] list : labels) {
            for (int label : list) {
                out.write(label);
            }
        }
        return out.toByteArray();
    }

    /**
     * A frame of skeleton 0: the skeleton id, the transform count, one flags byte per transform
     * (1 x, 2 y, 4 z present) and the values present. entries holds transform, x, y, z quadruples.
     */
    public static byte[] frame(int[] entries) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeShort(out, 0);
        out.write(9);
        int[][] values = new int[9][];
        for (int i = 0; i < entries.length; i += 4) {
            values[entries[i]] = new int[] {entries[i + 1], entries[i + 2], entries[i + 3]};
        }
        for (int[] value : values) {
            out.write(value == null ? 0 : (value[0] != 0 ? 1 : 0) | (value[1] != 0 ? 2 : 0) | (value[2] != 0 ? 4 : 0));
        }
        for (int[] value : values) {
            for (int axis = 0; value != null && axis < 3; axis++) {
                if (value[axis] != 0) {
                    writeSignedSmart(out, value[axis]);
                }
            }
        }
        return out.toByteArray();
    }

    /** A mesh being built: vertices (x, y, z, label) and triangles (a, b, c, colour). */
    public static final class Mesh {
        final List<int[]> vertices = new ArrayList<>();
        final List<int[]> faces = new ArrayList<>();

        int vertex(int x, int y, int z, int label) {
            this.vertices.add(new int[] {x, y, z, label});
            return this.vertices.size() - 1;
        }

        /**
         * Adds the quad a-b-c-d as two triangles turned so they face along normal, as the client
         * draws only faces whose corners run one way round on screen (y grows down).
         */
        void quad(int a, int b, int c, int d, int[] normal, int colour) {
            this.triangle(a, b, c, normal, colour);
            this.triangle(a, c, d, normal, colour);
        }

        void triangle(int a, int b, int c, int[] normal, int colour) {
            int[] va = this.vertices.get(a);
            int[] vb = this.vertices.get(b);
            int[] vc = this.vertices.get(c);
            long[] u = {vb[0] - va[0], vb[1] - va[1], vb[2] - va[2]};
            long[] v = {vc[0] - va[0], vc[1] - va[1], vc[2] - va[2]};
            long dot = (u[1] * v[2] - u[2] * v[1]) * normal[0] + (u[2] * v[0] - u[0] * v[2]) * normal[1] + (u[0] * v[1] - u[1] * v[0]) * normal[2];
            this.faces.add(dot > 0 ? new int[] {a, b, c, colour} : new int[] {a, c, b, colour});
        }
    }

    /** A box from (x0, y0, z0) to (x1, y1, z1) (y grows down), every corner with label. */
    public static Mesh box(int x0, int y0, int z0, int x1, int y1, int z1, int rgb, int label) {
        Mesh mesh = new Mesh();
        int[] v = new int[8];
        for (int i = 0; i < 8; i++) {
            v[i] = mesh.vertex((i & 1) == 0 ? x0 : x1, (i & 2) == 0 ? y0 : y1, (i & 4) == 0 ? z0 : z1, label);
        }
        int colour = hsl(rgb);
        mesh.quad(v[0], v[1], v[5], v[4], new int[] {0, -1, 0}, colour);
        mesh.quad(v[2], v[3], v[7], v[6], new int[] {0, 1, 0}, colour);
        mesh.quad(v[0], v[2], v[6], v[4], new int[] {-1, 0, 0}, colour);
        mesh.quad(v[1], v[3], v[7], v[5], new int[] {1, 0, 0}, colour);
        mesh.quad(v[0], v[1], v[3], v[2], new int[] {0, 0, -1}, colour);
        mesh.quad(v[4], v[5], v[7], v[6], new int[] {0, 0, 1}, colour);
        return mesh;
    }

    /** A pyramid on the square (x0, z0) to (x1, z1) at height y0 with its tip at y1 above the centre. */
    public static Mesh pyramid(int x0, int y0, int z0, int x1, int y1, int z1, int rgb) {
        Mesh mesh = new Mesh();
        int a = mesh.vertex(x0, y0, z0, 0);
        int b = mesh.vertex(x1, y0, z0, 0);
        int c = mesh.vertex(x1, y0, z1, 0);
        int d = mesh.vertex(x0, y0, z1, 0);
        int tip = mesh.vertex((x0 + x1) / 2, y1, (z0 + z1) / 2, 0);
        int colour = hsl(rgb);
        mesh.quad(a, b, c, d, new int[] {0, 1, 0}, colour);
        mesh.triangle(a, b, tip, new int[] {0, 0, -1}, colour);
        mesh.triangle(b, c, tip, new int[] {1, 0, 0}, colour);
        mesh.triangle(c, d, tip, new int[] {0, 0, 1}, colour);
        mesh.triangle(d, a, tip, new int[] {-1, 0, 0}, colour);
        return mesh;
    }

    /**
     * The model file of the meshes: vertex flags (all three deltas present), the face index kinds
     * (1: three deltas), face types (1: flat shaded), vertex labels, face indices, colours, the x,
     * y and z deltas, and the 18-byte header at the end.
     */
    public static byte[] model(Mesh... meshes) {
        List<int[]> vertices = new ArrayList<>();
        List<int[]> faces = new ArrayList<>();
        for (Mesh mesh : meshes) {
            int base = vertices.size();
            vertices.addAll(mesh.vertices);
            for (int[] face : mesh.faces) {
                faces.add(new int[] {face[0] + base, face[1] + base, face[2] + base, face[3]});
            }
        }
        ByteArrayOutputStream indices = new ByteArrayOutputStream();
        int previous = 0;
        for (int[] face : faces) {
            writeSignedSmart(indices, face[0] - previous);
            writeSignedSmart(indices, face[1] - face[0]);
            writeSignedSmart(indices, face[2] - face[1]);
            previous = face[2];
        }
        ByteArrayOutputStream[] axes = {new ByteArrayOutputStream(), new ByteArrayOutputStream(), new ByteArrayOutputStream()};
        int[] last = new int[3];
        for (int[] vertex : vertices) {
            for (int axis = 0; axis < 3; axis++) {
                writeSignedSmart(axes[axis], vertex[axis] - last[axis]);
                last[axis] = vertex[axis];
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int[] ignored : vertices) {
            out.write(7);
        }
        for (int[] ignored : faces) {
            out.write(1);
        }
        for (int[] ignored : faces) {
            out.write(1);
        }
        for (int[] vertex : vertices) {
            out.write(vertex[3]);
        }
        out.writeBytes(indices.toByteArray());
        for (int[] face : faces) {
            writeShort(out, face[3]);
        }
        for (ByteArrayOutputStream axis : axes) {
            out.writeBytes(axis.toByteArray());
        }
        writeShort(out, vertices.size());
        writeShort(out, faces.size());
        out.writeBytes(new byte[] {0, 1, 0, 0, 0, 1});
        for (ByteArrayOutputStream axis : axes) {
            writeShort(out, axis.size());
        }
        writeShort(out, indices.size());
        return out.toByteArray();
    }

    /** Packs rgb as the models' 16-bit colour: hue in 6 bits, saturation in 3, lightness in 7. */
    public static int hsl(int rgb) {
        double r = (rgb >> 16 & 255) / 256.0;
        double g = (rgb >> 8 & 255) / 256.0;
        double b = (rgb & 255) / 256.0;
        double min = Math.min(r, Math.min(g, b));
        double max = Math.max(r, Math.max(g, b));
        double hue = 0;
        double saturation = 0;
        double lightness = (min + max) / 2;
        if (min != max) {
            saturation = lightness < 0.5 ? (max - min) / (max + min) : (max - min) / (2 - max - min);
            if (r == max) {
                hue = (g - b) / (max - min);
            } else if (g == max) {
                hue = 2 + (b - r) / (max - min);
            } else {
                hue = 4 + (r - g) / (max - min);
            }
        }
        int h = (int) ((hue / 6 + 1) % 1 * 256) & 255;
        int s = Math.min(255, (int) (saturation * 256));
        int l = Math.min(255, (int) (lightness * 256));
        return (h / 4 << 10) + (s / 32 << 7) + l / 2;
    }

    static byte[] concat(byte[] a, byte[] b) {
        byte[] out = new byte[a.length + b.length];
        System.arraycopy(a, 0, out, 0, a.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    static void writeShort(ByteArrayOutputStream out, int value) {
        out.write(value >> 8);
        out.write(value);
    }

    /** An unsigned smart: one byte below 128, else two bytes with the top bit set. */
    static void writeSmart(ByteArrayOutputStream out, int value) {
        if (value < 128) {
            out.write(value);
        } else {
            writeShort(out, value + 32768);
        }
    }

    /** A signed smart: one byte for -64 to 63 (stored plus 64), else two bytes (plus 49152). */
    static void writeSignedSmart(ByteArrayOutputStream out, int value) {
        if (value >= -64 && value < 64) {
            out.write(value + 64);
        } else {
            writeShort(out, value + 49152);
        }
    }
}
