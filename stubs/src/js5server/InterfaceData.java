// Build step for the update-server stand-in's data: writes the game's interfaces, their sprites and
// items, and the world map into the data folder; see the class comment.
package js5server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/**
 * Writes the interfaces the game server stand-in opens, and what they show, into the stand-in's
 * folder, in the forms the client's decoders read (WidgetCache's newer widget format, Game.loadFrame
 * for sprites, ItemDefinition, MapRegion and RegionParser for the world map's area, MapRegionLoader's
 * tiles):
 * <ul>
 * <li>archive 6, the interfaces: group 0 the root (the game view, content type 1337; the side
 * panel with the minimap, 1338, its compass, 1339, and the world map button; the container the
 * side interface opens in, and the one the world map opens in), group 1 the side interface (a
 * button, whose options press it and move the side interface, a text and an item container of
 * four slots) and group 2 the world map (its view, 1400,
 * and a close button);</li>
 * <li>archive 8: the minimap's mask (group 30) and the compass (31), one solid shape each;</li>
 * <li>archive 2, group 10: the items 0 to 2, drawn from the region's models (archive 4);</li>
 * <li>archive 19: the world map's area (group 0 its descriptor, group 1 its composite map: the
 * region 50, 50), archive 20 that region's tiles (grass, the stone path, the walls) and archive 21
 * its ground colours as a 64 by 64 image.</li>
 * </ul>
 *
 * <p>Run from the project's root: {@code java stubs/src/js5server/InterfaceData.java [folder]},
 * default stubs/js5data.
 */
public final class InterfaceData {

    public static final int CONFIG = 2;
    public static final int INTERFACES = 6;
    public static final int SPRITES = 8;
    public static final int MAP_AREAS = 19;
    public static final int MAP_TILES = 20;
    public static final int MAP_GROUND = 21;

    /** The interface groups. */
    public static final int ROOT = 0;
    public static final int SIDE = 1;
    public static final int WORLD_MAP = 2;
    /** The root's containers that the side interface and the world map open in. */
    public static final int SIDE_CONTAINER = 6;
    public static final int MAP_CONTAINER = 7;
    /** The side interface's item slots, files 6 to 9. */
    public static final int FIRST_SLOT = 6;

    /** Sprite groups of archive 8 and the fonts' groups there (TitleData's p11, p12 and b12). */
    public static final int MINIMAP_MASK = 30;
    public static final int COMPASS = 31;
    public static final int P11 = 0;
    public static final int P12 = 1;
    public static final int B12 = 2;

    /** The world map's area id and the region it shows. */
    public static final int AREA = 0;
    public static final int REGION = 50 << 8 | 50;

    public static final int GRASS = 0x4A8A34;
    public static final int HILL = 0x6AA84C;
    public static final int TREE = 0x1F5A22;
    public static final int WELL = 0x3070E0;

    public static void main(String[] args) throws IOException {
        File folder = new File(args.length > 0 ? args[0] : "stubs/js5data");
        Component[] root = {
            // 0: the game view, all but the 210 pixels of the side panel.
            new Component(0).content(1337).at(0, 0, 210, 0).modes(1, 1, 0, 0),
            // 1: the side panel's background.
            new Component(3).colour(0x3E3529).at(0, 0, 210, 0).modes(0, 1, 2, 0),
            new Component(5).content(1338).sprite(MINIMAP_MASK).at(25, 8, 160, 160).modes(0, 0, 2, 0),
            new Component(5).content(1339).sprite(COMPASS).at(155, 4, 50, 50).modes(0, 0, 2, 0),
            new Component(3).colour(0x5A4632).at(25, 176, 160, 24).modes(0, 0, 2, 0).ops("World Map", "Open"),
            new Component(4).text(B12, "World Map", 0xFFFFFF).at(25, 176, 160, 24).modes(0, 0, 2, 0),
            // 6: where the side interface opens.
            new Component(0).at(10, 208, 190, 216).modes(0, 1, 2, 0),
            // 7: where the world map opens, over the game view.
            new Component(0).at(0, 0, 210, 0).modes(1, 1, 0, 0),
        };
        Component[] side = {
            new Component(3).colour(0x2B241C).at(0, 0, 0, 0).modes(1, 1, 0, 0),
            new Component(4).text(B12, "Backpack", 0xFF981F).at(0, 4, 190, 18),
            new Component(3).colour(0x6E5A28).at(20, 28, 150, 26).ops("Button", "Press", "Move"),
            new Component(4).text(B12, "Press me", 0xFFFFFF).at(20, 28, 150, 26),
            new Component(4).text(P12, "Hello from the stand-in.", 0xFFFF00).at(6, 62, 178, 16),
            // 5: the item container; its slots are set by the game server.
            new Component(0).at(7, 86, 176, 76),
            new Component(5).at(0, 0, 36, 32).parent(5).ops("<col=ff9040>Item", "Use", "Drop"),
            new Component(5).at(44, 0, 36, 32).parent(5).ops("<col=ff9040>Item", "Use", "Drop"),
            new Component(5).at(88, 0, 36, 32).parent(5).ops("<col=ff9040>Item", "Use", "Drop"),
            new Component(5).at(132, 0, 36, 32).parent(5).ops("<col=ff9040>Item", "Use", "Drop"),
        };
        Component[] worldMap = {
            new Component(0).content(1400).at(0, 0, 0, 0).modes(1, 1, 0, 0),
            new Component(3).colour(0x5A4632).at(8, 8, 80, 24).modes(0, 0, 2, 0).ops("World Map", "Close"),
            new Component(4).text(B12, "Close", 0xFFFFFF).at(8, 8, 80, 24).modes(0, 0, 2, 0),
        };
        writeGroup(folder, ROOT, root);
        writeGroup(folder, SIDE, side);
        writeGroup(folder, WORLD_MAP, worldMap);

        TitleSprites.write(folder, SPRITES, MINIMAP_MASK, "minimap", TitleSprites.shape(160, 160, 0, 0x202020));
        TitleSprites.write(folder, SPRITES, COMPASS, "compass", TitleSprites.shape(50, 50, 5, 0xD02020));

        // Items: name (2), zoom (4), angles (5, 6), stackable (11), model (44).
        write(folder, CONFIG, 10, 0, item("Grey box", 9, 1400, 0));
        write(folder, CONFIG, 10, 1, item("Green pyramid", 2, 2600, 0));
        write(folder, CONFIG, 10, 2, item("Blue plate", 10, 1200, 1));

        write(folder, MAP_AREAS, 0, AREA, area());
        write(folder, MAP_AREAS, 1, AREA, composite());
        write(folder, MAP_TILES, REGION, AREA, tiles());
        write(folder, MAP_GROUND, REGION, AREA, ground());
        System.out.println("interfaces, items and the world map written to " + folder);
    }

    /**
     * One widget of the newer format (WidgetCache.loadGroup): the -1 marker, type, content type,
     * base place and size with their modes, the parent (65535 for none), the hidden byte, the
     * type's own fields, the flags (the options' bits from bit 1), the name, the options, the drag
     * settings, the target verb and no listeners.
     */
    public static final class Component {
        final int type;
        int content;
        int x;
        int y;
        int width;
        int height;
        int widthMode;
        int heightMode;
        int xMode;
        int yMode;
        int parent = 65535;
        int colour;
        int font;
        String text = "";
        int sprite = -1;
        String name = "";
        String[] ops = {};

        Component(int type) {
            this.type = type;
        }

        Component content(int content) {
            this.content = content;
            return this;
        }

        Component at(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        Component modes(int widthMode, int heightMode, int xMode, int yMode) {
            this.widthMode = widthMode;
            this.heightMode = heightMode;
            this.xMode = xMode;
            this.yMode = yMode;
            return this;
        }

        Component parent(int parent) {
            this.parent = parent;
            return this;
        }

        Component colour(int colour) {
            this.colour = colour;
            return this;
        }

        Component text(int font, String text, int colour) {
            this.font = font;
            this.text = text;
            this.colour = colour;
            return this;
        }

        Component sprite(int sprite) {
            this.sprite = sprite;
            return this;
        }

        Component ops(String name, String... ops) {
            this.name = name;
            this.ops = ops;
            return this;
        }

        byte[] bytes() {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(-1);
            out.write(type);
            writeShort(out, content);
            writeShort(out, x);
            writeShort(out, y);
            writeShort(out, width);
            writeShort(out, height);
            out.write(widthMode);
            out.write(heightMode);
            out.write(xMode);
            out.write(yMode);
            writeShort(out, parent);
            out.write(0);
            if (type == 0) {
                // Scroll width and height, and no click-through.
                writeShort(out, 0);
                writeShort(out, 0);
                out.write(0);
            } else if (type == 3) {
                // Filled, opaque.
                writeInt(out, colour);
                out.write(1);
                out.write(0);
            } else if (type == 4) {
                // Line height 0, centred both ways, with a shadow.
                writeShort(out, font);
                writeString(out, text);
                out.write(0);
                out.write(1);
                out.write(1);
                out.write(1);
                writeInt(out, colour);
            } else if (type == 5) {
                // Angle, tiling, transparency, outline, shadow and the two flips.
                writeInt(out, sprite);
                writeShort(out, 0);
                out.write(0);
                out.write(0);
                out.write(0);
                writeInt(out, 0);
                out.write(0);
                out.write(0);
            }
            int mask = (1 << ops.length) - 1;
            writeMedium(out, mask << 1);
            writeString(out, name);
            out.write(ops.length);
            for (String op : ops) {
                writeString(out, op);
            }
            out.write(0);
            out.write(0);
            out.write(0);
            writeString(out, "");
            // 18 listener lists and 3 trigger lists, all empty.
            for (int i = 0; i < 21; i++) {
                out.write(0);
            }
            return out.toByteArray();
        }
    }

    /** Writes the components as files 0 and on of the interface group. */
    public static void writeGroup(File folder, int group, Component[] components) throws IOException {
        for (int file = 0; file < components.length; file++) {
            write(folder, INTERFACES, group, file, components[file].bytes());
        }
    }

    /** An item: its name, model of archive 4, 2D zoom and whether it stacks. */
    public static byte[] item(String name, int model, int zoom, int stackable) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(2);
        writeString(out, name);
        out.write(4);
        writeShort(out, zoom);
        out.write(5);
        writeShort(out, 300);
        out.write(6);
        writeShort(out, 200);
        if (stackable == 1) {
            out.write(11);
        }
        out.write(44);
        writeInt(out, model);
        out.write(0);
        return out.toByteArray();
    }

    /**
     * The area's descriptor (MapRegion.decode): name, description, the start tile packed as
     * plane << 28 | x << 14 | y, an unused int, the background colour, a skipped byte, the main
     * flag, the zoom setting (100 is 4 pixels a tile) and one zone: type 3 (ZoneInfo), planes 0 to
     * 3 of world chunk (50, 50) drawn at map chunk (50, 50).
     */
    public static byte[] area() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeString(out, "main");
        writeString(out, "The stand-in's region");
        writeInt(out, 3222 << 14 | 3222);
        writeInt(out, -1);
        writeInt(out, 0x203828);
        out.write(0);
        out.write(1);
        out.write(100);
        out.write(1);
        out.write(3);
        out.write(0);
        out.write(4);
        writeShort(out, 50);
        writeShort(out, 50);
        writeShort(out, 50);
        writeShort(out, 50);
        return out.toByteArray();
    }

    /**
     * The area's composite map (RegionParser.decode): the area's header, one region of one plane
     * (source region 50, 50 drawn at 50, 50), no squares and no icons.
     */
    public static byte[] composite() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int header = 0; header < 2; header++) {
            if (header == 1) {
                writeShort(out, 1);
            }
            out.write(0);
            out.write(0);
            out.write(1);
            writeShort(out, 50);
            writeShort(out, 50);
            writeShort(out, 50);
            writeShort(out, 50);
        }
        writeShort(out, 0);
        writeShort(out, 0);
        return out.toByteArray();
    }

    /**
     * The region's 64 by 64 tiles, x outer and y inner (MapRegionLoader.readTile): the path
     * overlay (0, stored plus one) on the region's path, flags 3; the walls of RegionData (type 0)
     * as one loc each, flags 4; grass elsewhere, flags 1; all on underlay 0, stored plus one.
     */
    public static byte[] tiles() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                int wallRotation = x == 27 && y >= 19 && y <= 26 ? 0 : y == 26 && x >= 28 && x <= 31 ? 1 : -1;
                if (wallRotation != -1) {
                    out.write(4);
                    writeShort(out, 1);
                    out.write(1);
                    writeInt(out, 0);
                    out.write(wallRotation);
                } else if ((x == 22 || y == 22) && x >= 10 && x <= 40 && y >= 10 && y <= 40) {
                    out.write(3);
                    writeShort(out, 1);
                    writeShort(out, 1);
                } else {
                    out.write(1);
                    writeShort(out, 1);
                }
            }
        }
        return out.toByteArray();
    }

    /**
     * The region's ground colours as a PNG, pixel (x, y) for tile (x, y): grass, lighter on the
     * hill around (44, 44), dark where RegionData's trees stand and blue at its well.
     */
    public static byte[] ground() throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int[][] trees = {{12, 34}, {16, 20}, {18, 27}, {31, 15}, {42, 42}, {46, 40}};
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, Math.hypot(x - 44, y - 44) < 10 ? HILL : GRASS);
            }
        }
        for (int[] tree : trees) {
            image.setRGB(tree[0], tree[1], TREE);
        }
        image.setRGB(19, 21, WELL);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Writes data as file of group in archive, making the folders. */
    public static void write(File folder, int archive, int group, int file, byte[] data) throws IOException {
        File dir = new File(folder, archive + "/" + group);
        dir.mkdirs();
        Files.write(new File(dir, String.valueOf(file)).toPath(), data);
    }

    /** Placeholder sprites in TitleData's form (one frame, one palette colour). */
    static final class TitleSprites {

        /** Writes data as file 0 of the named sprite group, replacing the group's folder. */
        static void write(File folder, int archive, int group, String name, byte[] data) throws IOException {
            File dir = new File(folder, archive + "/" + group + "-" + name);
            File[] old = dir.listFiles();
            if (old != null) {
                for (File file : old) {
                    file.delete();
                }
            }
            dir.mkdirs();
            Files.write(new File(dir, "0").toPath(), data);
        }

        /** A sprite of one frame filled with one solid shape: 0 a box, 5 a triangle pointing up. */
        static byte[] shape(int width, int height, int shape, int colour) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            writeShort(out, 1);
            writeShort(out, width);
            writeShort(out, height);
            out.write(1);
            out.write(colour >> 16);
            out.write(colour >> 8);
            out.write(colour);
            writeShort(out, 0);
            writeShort(out, 0);
            writeShort(out, width);
            writeShort(out, height);
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    double dx = (2.0 * x + 1 - width) / width;
                    double dy = (2.0 * y + 1 - height) / height;
                    out.write(shape == 0 || shape == 5 && (dy + 1) / 2 >= Math.abs(dx) ? 1 : 0);
                }
            }
            return out.toByteArray();
        }
    }

    static void writeString(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        out.write(bytes, 0, bytes.length);
        out.write(0);
    }

    static void writeShort(ByteArrayOutputStream out, int value) {
        out.write(value >> 8);
        out.write(value);
    }

    static void writeMedium(ByteArrayOutputStream out, int value) {
        out.write(value >> 16);
        out.write(value >> 8);
        out.write(value);
    }

    static void writeInt(ByteArrayOutputStream out, int value) {
        writeShort(out, value >> 16);
        writeShort(out, value);
    }
}
