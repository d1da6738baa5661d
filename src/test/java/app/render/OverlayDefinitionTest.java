/*
 * Checks that an overlay definition reads its colour, texture and second colour from an opcode
 * stream, stepping over opcodes that carry nothing it keeps. It also checks that setRgb turns a
 * 24-bit colour into hue, saturation and lightness.
 */
package app.render;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class OverlayDefinitionTest {

    @Test
    public void decodesColoursAndTextureAndSkipsUnusedOpcodes() {
        OverlayDefinition overlay = new OverlayDefinition();
        assertEquals(-1, overlay.texture);
        assertEquals(-1, overlay.secondaryRgb);
        // Opcodes 1 and 7 each take three bytes as one colour and opcode 2 takes one byte. Opcode
        // 5 takes none and opcode 9 takes one byte that is dropped; otherwise 42 would be read as
        // an opcode. A 0 ends the stream.
        overlay.decode(new PacketBuffer(new byte[] {
                1, (byte) 0xFF, 0x00, (byte) 0xFF,
                2, 7,
                5,
                9, 42,
                7, 0x12, 0x34, 0x56,
                0}));
        assertEquals(0xFF00FF, overlay.rgb);
        assertEquals(7, overlay.texture);
        assertEquals(0x123456, overlay.secondaryRgb);
    }

    @Test
    public void setRgbGivesHueSaturationAndLightness() {
        OverlayDefinition overlay = new OverlayDefinition();
        // Pure red gives hue 0, full saturation 255 and lightness 127, the middle of 0 to 255.
        overlay.setRgb(0xFF0000);
        assertEquals(0, overlay.hue);
        assertEquals(255, overlay.saturation);
        assertEquals(127, overlay.lightness);
    }
}
