/*
 * Checks two things Wrapper takes part in: logger names and an ECDSA signature check. getLogger
 * keeps short names and otherwise shortens them to fit 23 characters. In the signature check,
 * TaggedDelegate, built around a Wrapper and a SHA-256 Digest, verifies a signature the JDK
 * produced. That test converts a JDK secp256r1 public key into the code's own Curve, Point,
 * ECDomainParameters and ECPublicKey, so signer and verifier use the same key.
 */
package app.profileinstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.spec.ECFieldFp;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;

import org.junit.Test;

import crypto.Digest;
import crypto.ECDomainParameters;
import crypto.ECPublicKey;
import ec.Curve;
import ec.Point;
import io.sentry.internal.debugmeta.TaggedDelegate;

/**
 * The logger names Wrapper hands out, and the ECDSA signature check it runs for TaggedDelegate.
 */
public class WrapperTest {

    @Test
    public void longLoggerNamesAreShortenedToPackageInitialsOrTheirTail() {
        Wrapper loggers = new Wrapper(0, (byte) 0);
        assertEquals("short.Name", loggers.getLogger("short.Name").getName());
        // At 29 characters the full name is too long, so package segments become initials with
        // '*', giving 9 + 14 = 23 characters, which fits.
        assertEquals("o*.e*.u*.MainScreenView", loggers.getLogger("org.example.ui.MainScreenView").getName());
        // One-letter segments get no '*'.
        assertEquals("a.b.c*.MainScreenView1", loggers.getLogger("a.b.core.MainScreenView1").getName());
        // A shortened form still over 23 characters falls back to the class name.
        assertEquals("MainScreenViewXYZ", loggers.getLogger("a.b.core.MainScreenViewXYZ").getName());
        // No dot at all: "*" and the last 22 characters.
        assertEquals("*BCDEFGHIJKLMNOPQRSTUVW", loggers.getLogger("0123ABCDEFGHIJKLMNOPQRSTUVW").getName());
        // The same full name returns the same logger instance, so getLogger caches loggers by
        // name.
        assertSame(loggers.getLogger("org.example.ui.MainScreenView"), loggers.getLogger("org.example.ui.MainScreenView"));
    }

    @Test
    public void ecdsaSignatureFromTheJdkVerifiesAndAnAlteredMessageDoesNot() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair pair = generator.generateKeyPair();
        java.security.interfaces.ECPublicKey jdkKey = (java.security.interfaces.ECPublicKey) pair.getPublic();
        ECParameterSpec spec = jdkKey.getParams();
        // Curve takes the prime p of the field, the coefficients a and b, the order and the
        // cofactor, all copied from the JDK parameters.
        Curve curve = new Curve(((ECFieldFp) spec.getCurve().getField()).getP(), spec.getCurve().getA(),
                spec.getCurve().getB(), spec.getOrder(), BigInteger.valueOf(spec.getCofactor()));
        ECDomainParameters domain = new ECDomainParameters(curve,
                new Point(curve, spec.getGenerator().getAffineX(), spec.getGenerator().getAffineY()), spec.getOrder());
        // The public point W is rebuilt on that curve.
        ECPublicKey key = new ECPublicKey(new Point(curve, jdkKey.getW().getAffineX(), jdkKey.getW().getAffineY()), domain);

        byte[] message = "world list".getBytes("US-ASCII");
        Signature signer = Signature.getInstance("SHA256withECDSA");
        signer.initSign(pair.getPrivate());
        signer.update(message);
        // SHA256withECDSA hashes the message with SHA-256 before signing, matching the Digest
        // given to the verifier.
        byte[] signature = signer.sign();

        for (boolean altered : new boolean[] {false, true}) {
            // A fresh verifier is built on each pass, so no digest state from the first pass
            // reaches the second.
            TaggedDelegate verifier = new TaggedDelegate(new Wrapper(0, (Object) null), new Digest("SHA-256"), 7, false);
            verifier.init(key);
            // Cloned so the altered pass changes only its own copy.
            byte[] input = message.clone();
            if (altered) {
                // Flipping one bit of the first byte must make verification fail.
                input[0] ^= 1;
            }
            verifier.update(input.length, input);
            assertEquals(!altered, verifier.verify(signature));
        }
    }
}
