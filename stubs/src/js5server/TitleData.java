// Build step for the update-server stand-in's data: writes the title screen's placeholder sprites
// and its fonts into the data folder; see the class comment.
package js5server;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Writes the data the title screen loads into the stand-in's folder: placeholder sprites, one
 * solid shape in its own colour each, as groups of the sprite archive (8) named as the title
 * screen asks for them, and the fonts named by the client's font keys, their glyphs in the sprite
 * archive and their metrics in the font archive (13) under the same group id. Glyphs are drawn from
 * a font the machine has (DejaVu Sans). The formats are the client's: Game.loadFrame for sprite
 * files, Sprite's constructor for the metrics.
 *
 * <p>Run from the project's root: {@code java stubs/src/js5server/TitleData.java [folder [fontdir]]},
 * defaults stubs/js5data and /usr/share/fonts/truetype/dejavu.
 */
public final class TitleData {

    public static final int SPRITES = 8;
    public static final int FONTS = 13;

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        File folder = new File(args.length > 0 ? args[0] : "stubs/js5data");
        File fontDir = new File(args.length > 1 ? args[1] : "/usr/share/fonts/truetype/dejavu");
        Font sans = Font.createFont(Font.TRUETYPE_FONT, new File(fontDir, "DejaVuSans.ttf"));
        Font bold = Font.createFont(Font.TRUETYPE_FONT, new File(fontDir, "DejaVuSans-Bold.ttf"));
        Object[][] fonts = {
            {"p11_full", sans, 11}, {"p12_full", sans, 12}, {"b12_full", bold, 12},
            {"verdana_11pt_regular", sans, 11}, {"verdana_13pt_regular", sans, 13}, {"verdana_15pt_regular", sans, 15},
        };
        int group = 0;
        for (Object[] f : fonts) {
            byte[][] font = font(((Font) f[1]).deriveFont(Font.PLAIN, (float) (int) f[2]));
            write(folder, SPRITES, group, (String) f[0], font[0]);
            write(folder, FONTS, group, (String) f[0], font[1]);
            group++;
        }
        // name, frame width, height, shape (0 box, 1 oval, 2 diamond, 3 left, 4 right triangle), colours (one per frame)
        Object[][] sprites = {
            {"logo", 160, 48, 1, new int[] {0xC8A040}},
            {"logo_deadman_mode", 160, 48, 1, new int[] {0xA02020}},
            {"logo_seasonal_mode", 160, 48, 1, new int[] {0x2080A0}},
            {"logo_speedrunning", 160, 48, 1, new int[] {0x20A040}},
            {"logo_ugc_world", 160, 48, 1, new int[] {0x8040A0}},
            {"titlebox", 360, 200, 0, new int[] {0x30281C}},
            {"titlebutton", 150, 40, 0, new int[] {0x5A4632}},
            {"titlebutton_alt", 150, 40, 0, new int[] {0x46505A}},
            {"titlebutton_large", 218, 68, 0, new int[] {0x6E5A28}},
            {"play_now_text", 96, 34, 1, new int[] {0xE0C060}},
            {"titlebutton_wide42,1", 200, 42, 0, new int[] {0x50463C}},
            {"runes", 32, 32, 2, new int[] {0xFF4020, 0xFF8020, 0xFFC020, 0xC0FF20, 0x40FF40, 0x20FFC0, 0x20C0FF, 0x2060FF, 0x6020FF, 0xC020FF, 0xFF20C0, 0xFF2060}},
            {"title_mute", 40, 40, 1, new int[] {0x40A040, 0xA04040}},
            {"title_radio_buttons,0", 14, 14, 1, new int[] {0x606060}},
            {"title_radio_buttons,2", 14, 14, 1, new int[] {0x20C020}},
            {"title_radio_buttons,4", 14, 14, 1, new int[] {0x909090}},
            {"title_radio_buttons,6", 14, 14, 1, new int[] {0x60F060}},
            {"sl_back", 88, 19, 0, new int[] {0x504840, 0x706050}},
            {"sl_flags", 24, 15, 0, new int[] {0x802020, 0x208020, 0x202080, 0x808020, 0xC04040, 0x40C040, 0x4040C0, 0xC0C040}},
            {"sl_arrows", 14, 14, 2, new int[] {0x808080, 0xA0A0A0, 0xE0E0E0, 0xFFFFFF}},
            {"sl_stars", 10, 10, 2, new int[] {0xC0C0C0, 0xFFD700}},
            {"sl_button", 100, 35, 0, new int[] {0x3C5A78}},
            {"leftarrow", 30, 60, 3, new int[] {0xD0B070}},
            {"rightarrow", 30, 60, 4, new int[] {0x70B0D0}},
        };
        for (Object[] s : sprites) {
            write(folder, SPRITES, group++, (String) s[0], shapes((int) s[1], (int) s[2], (int) s[3], (int[]) s[4]));
        }
        System.out.println("title sprites and fonts written to " + folder);
    }

    /** Writes data as file 0 of the named group, replacing the group's folder. */
    public static void write(File folder, int archive, int group, String name, byte[] data) throws IOException {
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

    /** A sprite file of one frame per colour, each the same shape filling width by height. */
    public static byte[] shapes(int width, int height, int shape, int[] colours) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        header(out, colours.length, width, height, colours);
        for (int frame = 0; frame < colours.length; frame++) {
            byte[] pixels = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Coordinates from the centre, scaled to -1..1.
                    double dx = (2.0 * x + 1 - width) / width;
                    double dy = (2.0 * y + 1 - height) / height;
                    boolean in = shape == 0 || shape == 1 && dx * dx + dy * dy <= 1.0 || shape == 2 && Math.abs(dx) + Math.abs(dy) <= 1.0
                        || shape == 3 && (dx + 1) / 2 >= Math.abs(dy) || shape == 4 && (1 - dx) / 2 >= Math.abs(dy);
                    pixels[y * width + x] = (byte) (in ? frame + 1 : 0);
                }
            }
            frameHeader(out, 0, 0, width, height);
            out.write(pixels, 0, pixels.length);
        }
        return out.toByteArray();
    }

    /**
     * Draws the characters 32 to 126 of font and returns its glyph sprite file (one
     * frame per character code, trimmed to the inked pixels, y counted from the top of a line) and
     * its metrics (256 advances, then the line height: the font's ascent).
     */
    public static byte[][] font(Font font) {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = image.createGraphics();
        g.setFont(font);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        FontMetrics metrics = g.getFontMetrics();
        int lineHeight = metrics.getAscent();
        int cellHeight = lineHeight + metrics.getDescent();
        byte[] advances = new byte[257];
        int cellWidth = 0;
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        int penX = 16;
        int baseline = 40;
        for (int c = 0; c < 256; c++) {
            boolean drawn = c >= 32 && c < 127;
            int advance = drawn ? metrics.charWidth((char) c) : 0;
            advances[c] = (byte) advance;
            cellWidth = Math.max(cellWidth, advance);
            g.setColor(Color.BLACK);
            g.fillRect(0, 0, 64, 64);
            if (drawn) {
                g.setColor(Color.WHITE);
                g.drawString(String.valueOf((char) c), penX, baseline);
            }
            int left = 64;
            int top = 64;
            int right = -1;
            int bottom = -1;
            for (int y = 0; y < 64; y++) {
                for (int x = 0; x < 64; x++) {
                    if ((image.getRaster().getSample(x, y, 0)) > 127) {
                        left = Math.min(left, x);
                        right = Math.max(right, x);
                        top = Math.min(top, y);
                        bottom = Math.max(bottom, y);
                    }
                }
            }
            // Glyph parts left of the pen or above the line are cut, as offsets are unsigned.
            left = Math.max(left, penX);
            top = Math.max(top, baseline - lineHeight);
            if (right < left || bottom < top) {
                frameHeader(frames, 0, 0, 0, 0);
                continue;
            }
            int w = right - left + 1;
            int h = bottom - top + 1;
            frameHeader(frames, left - penX, top - (baseline - lineHeight), w, h);
            for (int y = top; y <= bottom; y++) {
                for (int x = left; x <= right; x++) {
                    frames.write(image.getRaster().getSample(x, y, 0) > 127 ? 1 : 0);
                }
            }
        }
        advances[256] = (byte) lineHeight;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        header(out, 256, cellWidth, cellHeight, new int[] {0xFFFFFF});
        out.write(frames.toByteArray(), 0, frames.size());
        return new byte[][] {out.toByteArray(), advances};
    }

    /** Writes the file header: frame count, frame size and the palette after its transparent entry 0. */
    static void header(ByteArrayOutputStream out, int count, int width, int height, int[] colours) {
        writeShort(out, count);
        writeShort(out, width);
        writeShort(out, height);
        out.write(colours.length);
        for (int colour : colours) {
            out.write(colour >> 16);
            out.write(colour >> 8);
            out.write(colour);
        }
    }

    static void frameHeader(ByteArrayOutputStream out, int x, int y, int width, int height) {
        writeShort(out, x);
        writeShort(out, y);
        writeShort(out, width);
        writeShort(out, height);
    }

    static void writeShort(ByteArrayOutputStream out, int value) {
        out.write(value >> 8);
        out.write(value);
    }
}
