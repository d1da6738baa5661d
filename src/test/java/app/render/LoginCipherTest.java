/*
 * Checks the client's login ciphers against GameServer's own: the ISAAC stream from SoundEffect,
 * byte masking through BitBuffer and PooledStream, XTEA on PacketBuffer, and RSA through
 * encryptModPow. Each test gives both sides the same key material and compares the results byte
 * for byte.
 */
package app.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import app.map.region.RsaKeys;
import gameserver.GameServer;
import java.io.File;
import java.math.BigInteger;
import java.util.Arrays;
import org.junit.Test;

/** The login's ciphers against the game server stand-in's own: ISAAC, XTEA and RSA. */
public class LoginCipherTest {

	/** Across a refill of 256 values, the client's ISAAC gives the stand-in's stream, and a masked code reads back. */
	@Test
	public void theIsaacStreamsAgreeAndMaskedCodesReadBack() {
		int[] seeds = {0x1234567, -98765, 42, Integer.MIN_VALUE};
		SoundEffect client = new SoundEffect(seeds);
		GameServer.Isaac server = new GameServer.Isaac(seeds);
		// 600 values run past more than one 256-value refill, so the refill path is compared as
		// well.
		for (int i = 0; i < 600; i++) {
			assertEquals(server.next(), client.nextValue());
		}
		BitBuffer in = new BitBuffer(1);
		in.setCipher(seeds);
		// The packet's first byte is masked by a fresh cipher on the same seeds that in uses, so
		// readSecureByte recovers 4.
		PooledStream out = PooledStream.allocateFor(IntTable.ENTRY_4_M2, new SoundEffect(seeds));
		in.data[0] = out.buffer.data[0];
		assertEquals(4, in.readSecureByte());
	}

	/** xteaEncrypt enciphers the whole 8-byte blocks between start and end, which the stand-in deciphers; the tail stays plain. */
	@Test
	public void theXteaBlocksDecipherAndTheTailStaysPlain() {
		int[] key = {7, -1, 123456789, 0};
		byte[] plain = new byte[21];
		for (int i = 0; i < plain.length; i++) {
			plain[i] = (byte) (i * 37);
		}
		PacketBuffer buffer = new PacketBuffer(plain.clone());
		// Range 2..21 is 19 bytes. Two whole blocks cover 2..18, and the 3 bytes 18..21 are left
		// as written.
		buffer.xteaEncrypt(2, 21, key);
		assertArrayEquals(Arrays.copyOfRange(plain, 18, 21), Arrays.copyOfRange(buffer.data, 18, 21));
		byte[] blocks = Arrays.copyOfRange(buffer.data, 2, 18);
		GameServer.decipher(blocks, key);
		assertArrayEquals(Arrays.copyOfRange(plain, 2, 18), blocks);
	}

	/** encryptModPow with RsaKeys' exponent and the stand-in's modulus gives a length and a block the private key opens. */
	@Test
	public void theRsaBlockOpensWithTheStandInsPrivateKey() throws Exception {
		GameServer game = new GameServer(0, new File("stubs/gamedata"));
		game.close();
		PacketBuffer buffer = new PacketBuffer(new byte[300]);
		buffer.writeByte(1);
		buffer.writeIntBE(-5);
		buffer.writeStringNullTerminated("secret");
		buffer.encryptModPow(RsaKeys.rsaExponent, game.modulus);
		buffer.position = 0;
		// After encryptModPow the buffer holds an unsigned short length followed by that many
		// bytes of the enciphered block.
		byte[] block = new byte[buffer.readUnsignedShort()];
		buffer.readBytes(block.length, block);
		byte[] opened = new BigInteger(block).modPow(game.privateExponent, game.modulus).toByteArray();
		// -5 as a big-endian int is ff ff ff fb, the three -1 bytes and then -5. The leading 1
		// keeps BigInteger.toByteArray from dropping a leading zero byte.
		assertArrayEquals(new byte[] {1, -1, -1, -1, -5, 's', 'e', 'c', 'r', 'e', 't', 0}, opened);
	}
}
