/*
 * Exercises TaggedDelegate in two forms chosen by its constructor. Built with a Writer, applyTo
 * writes a map as JSON text. Built with tag 24 alone, decodeHex turns hex text into bytes.
 */
package io.sentry.internal.debugmeta;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

import io.sentry.NoOpLogger;

/**
 * TaggedDelegate as the crash report's JSON writer (tag 26) and as the hex decoder (tag 24).
 */
public class TaggedDelegateTest {

    @Test
    public void mapsListsAndArraysAreWrittenAsJsonAndNonStringKeysAreSkipped() {
        StringWriter out = new StringWriter();
        // LinkedHashMap keeps insertion order, which fixes the order of keys in the expected
        // string.
        Map<Object, Object> report = new LinkedHashMap<>();
        report.put("name", "client");
        report.put("frames", Arrays.asList(1, true, null));
        // The Integer key is expected to be left out of the output entirely.
        report.put(7, "skipped");
        report.put("ids", new String[] {"a", "b"});
        // The expected output has no spaces; Integer and Boolean values come out unquoted, null
        // comes out as null, and the String array is written like a list.
        new TaggedDelegate(out, 10).applyTo(NoOpLogger.getInstance(), report);
        assertEquals("{\"name\":\"client\",\"frames\":[1,true,null],\"ids\":[\"a\",\"b\"]}", out.toString());
    }

    @Test
    public void hexDecodingSkipsWhitespaceAcceptsBothCasesAndRejectsOtherCharacters() {
        TaggedDelegate hex = new TaggedDelegate(24);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Whitespace is dropped first, so "0a", "1B" and "f f" give 10, 27 and 0xff; the pair can
        // span a space.
        hex.decodeHex(" 0a\n1B f f ", bytes);
        assertArrayEquals(new byte[] {10, 27, (byte) 0xff}, bytes.toByteArray());
        try {
            hex.decodeHex("0g", new ByteArrayOutputStream());
            fail();
        } catch (Exception expected) {
            // The exact class is compared, so a subclass of IOException would fail the test.
            assertEquals(IOException.class, expected.getClass());
        }
    }
}
