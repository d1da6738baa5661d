/*
 * Covers two uses of PaddedRecordCipher. The first two tests seal records under a TLS 1.2 key
 * setup with fixed randoms and master secret, then open them with a peer made by swapping the
 * writer's and reader's directions; they check round trips, and that a changed byte or a wrong
 * sequence number gives alert 20 (bad_record_mac). The last test uses an instance as a
 * constraint-layout graph and checks the wrap size it measures.
 */
package app.holder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.security.SecureRandom;
import java.util.ArrayList;

import app.render.ConstraintHelper;
import ciphers.CipherPair;
import layout.LayoutChild;
import layout.LayoutContext;
import layoutgraph.LayoutMeasure;
import primitives.BlockCipherSpec;
import primitives.FrameHeader;

import org.junit.Test;

/**
 * CBC record protection with HMAC (J12), between a writer and a reader with the same key block.
 */
public class PaddedRecordCipherTest {

    private static TlsContext context(boolean encryptThenMac) {
        SecureRandom random = new SecureRandom();
        TlsContext context = new TlsContext();
        context.random = random;
        context.entropySource = new prng.Slot() {
            @Override
            public void fill(byte[] bytes) {
                random.nextBytes(bytes);
            }
        };
        // 0x0303 is the TLS 1.2 version number.
        context.readKey = new KeyMaterial(0x0303);
        context.settings = new Settings();
        context.settings.clientRandom = new byte[32];
        context.settings.serverRandom = new byte[32];
        context.settings.masterSecret = new byte[48];
        context.settings.serverRandom[0] = 1;
        // The loop's flag goes into explicitNonce, and the length check in the round-trip test
        // depends on it.
        context.settings.explicitNonce = encryptThenMac;
        return context;
    }

    private static PaddedRecordCipher cipher(TlsContext context) throws Exception {
        return new PaddedRecordCipher(context, new CipherPair(new BlockCipherSpec("AES", 16)),
                new CipherPair(new BlockCipherSpec("AES", 16)), new FrameHeader("SHA-256"), new FrameHeader("SHA-256"), 16);
    }

    /** Returns a cipher that reads what cipher(context) writes: its two directions swapped. */
    private static PaddedRecordCipher peer(TlsContext context) throws Exception {
        PaddedRecordCipher peer = cipher(context);
        Object pair = peer.cipherPair;
        peer.cipherPair = peer.sealer;
        peer.sealer = pair;
        Object mac = peer.macCipher;
        peer.macCipher = peer.readerState;
        peer.readerState = mac;
        return peer;
    }

    @Test
    public void recordsRoundTripWithMacBeforeOrAfterEncryption() throws Exception {
        for (boolean encryptThenMac : new boolean[]{false, true}) {
            TlsContext context = context(encryptThenMac);
            byte[] plain = "GET /worlds HTTP/1.1".getBytes("US-ASCII");
            byte[] record = cipher(context).encrypt(7, (short) 23, plain, 0, plain.length);
            // With the flag off, the whole record is padded to 16-byte blocks; with it on, 32
            // bytes, one SHA-256 MAC, sit outside the blocked part.
            assertEquals(0, (record.length - (encryptThenMac ? 32 : 0)) % 16);
            // The peer must be given the same sequence number, 7, and the same content type, 23,
            // that sealed the record.
            assertArrayEquals(plain, peer(context).decrypt(7, (short) 23, record, record.length));
        }
    }

    @Test
    public void alteredRecordOrWrongSequenceFailsAsBadRecordMac() throws Exception {
        TlsContext context = context(false);
        byte[] plain = new byte[40];
        byte[] record = cipher(context).encrypt(1, (short) 23, plain, 0, plain.length);
        byte[] altered = record.clone();
        altered[20] ^= 1;
        // Two failing cases: one flipped byte read at sequence 1, and the untouched record read at
        // sequence 2; each gets its own array.
        for (Object[] attempt : new Object[][]{{altered, 1L}, {record.clone(), 2L}}) {
            try {
                byte[] bytes = (byte[]) attempt[0];
                peer(context).decrypt((Long) attempt[1], (short) 23, bytes, bytes.length);
                fail();
            } catch (Decoder alert) {
                // Both must give alert 20, so a wrong sequence number is reported the same way as
                // a changed byte.
                assertEquals(20, alert.description);
            }
        }
    }

    /** A layout graph (the layout half): container in owner and scratch, helper lists and measure. */
    private static PaddedRecordCipher graph(LayoutContext container) {
        // Only the layout fields are set; the container serves as both owner and scratch, and the
        // ConstraintHelper gets no ConstraintLayout.
        PaddedRecordCipher graph = new PaddedRecordCipher();
        graph.owner = container;
        graph.scratch = container;
        graph.readerState = new ArrayList<>();
        graph.cipherPair = new ArrayList<>();
        graph.macCipher = new LayoutMeasure();
        graph.sealer = new ConstraintHelper((androidx.constraintlayout.widget.ConstraintLayout) null);
        return graph;
    }

    @Test
    public void wrapSizeCountsTheMeasuredChildAndTheMarginsOfItsLinkedEdges() {
        LayoutContext container = new LayoutContext();
        LayoutChild child = new LayoutChild();
        container.add(child);
        child.setWidth(100);
        child.setHeight(40);
        child.leftAnchor.connect(container.leftAnchor, 10);
        PaddedRecordCipher graph = graph(container);
        graph.buildGraph();
        graph.measureWidgets(container);
        // The width set on the child is what measureWidgets puts into its horizontal run.
        assertEquals(100, child.horizontalRun.dimension.value);
        // Linked on the left only: margin plus width.
        assertEquals(110, graph.computeWrap(container, 0));

        // Linked on both sides: both margins count, split around the child by its bias.
        child.rightAnchor.connect(container.rightAnchor, 20);
        // The graph is rebuilt and measured again after the new link, so the right margin counts:
        // 10 + 100 + 20 = 130.
        graph.buildGraph();
        graph.measureWidgets(container);
        assertEquals(130, graph.computeWrap(container, 0));
        // Nothing links the child vertically, so no group counts for the height.
        assertEquals(0, graph.computeWrap(container, 1));
    }
}
