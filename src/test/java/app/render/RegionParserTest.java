package app.render;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import org.junit.Test;

public class RegionParserTest {

    @Test
    public void boundsCoverEveryRegionAndSquareOfTheArea() throws IOException {
        ByteArrayOutputStream details = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(details);
        out.write(new byte[] {0x11, 0x22, 0x33});
        out.writeShort(0);
        ByteArrayOutputStream composite = new ByteArrayOutputStream();
        out = new DataOutputStream(composite);
        regionHeader(out, 0, 0);
        out.writeShort(2);
        regionHeader(out, 50, 50);
        regionHeader(out, 52, 49);
        out.writeShort(1);
        out.write(new byte[] {1, 1, 1, 0, 0, 0, 0, 0, 0});
        out.writeShort(51);
        out.writeShort(53);
        out.write(new byte[] {2, 3});

        RegionParser parser = new RegionParser();
        parser.decode(new PacketBuffer(details.toByteArray()), new PacketBuffer(composite.toByteArray()), 12850, false);
        assertEquals(0x112233, parser.plane);
        assertEquals(2, parser.chunks.size());
        assertEquals(2, parser.squares.get(0).originY2);
        assertEquals(50, parser.bounds.y);
        assertEquals(49, parser.bounds.width);
        assertEquals(52, parser.bounds.x);
        assertEquals(53, parser.bounds.height);
    }

    /** A Chunk.readHeader record: format 0, one plane and layer, origin 0, then the region. */
    private static void regionHeader(DataOutputStream out, int regionX, int regionY) throws IOException {
        out.write(new byte[] {0, 1, 1, 0, 0, 0, 0});
        out.writeShort(regionX);
        out.writeShort(regionY);
    }
}
