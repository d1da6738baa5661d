/*
 * Wraps one untyped value field whose real type depends on how the instance was built. It can be a
 * JSON object, a list of FileEntry records read from a packet, a MultiStore over an EntryList, a
 * reusable Inflater for gzip data, or a bare string as in the font constants. Each method casts
 * value to the type it expects, so calling a method on an instance built another way throws
 * ClassCastException.
 */
package app.render;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.zip.Inflater;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ContentBuilder {
    public Object value;

    public ContentBuilder(Object value) {
        this.value = value;
    }

    /**
     * Gets the integer typed value of a key used within the packed data.
     */
    public int getInt(int key) {
        // Looks the key up in the store's map first. If there is no map or no entry, it picks a
        // default from the key's VarType in the head EntryList: 0 for INT, -1L for LONG, an empty
        // string for STRING, otherwise null. That default is then cast to Integer.
        MultiStore store = (MultiStore) value;
        HashMap map = (HashMap) store.map;
        if (map != null) {
            IndexedValue entry = (IndexedValue) map.get(key);
            if (entry != null) {
                return (Integer) entry.value;
            }
        }
        VarType existingVar = ((EntryList) store.head).getVarType(key).source;
        Object defaultValue = null;
        if (existingVar != null) {
            if (VarType.INT == existingVar) {
                defaultValue = 0;
            } else if (VarType.LONG == existingVar) {
                defaultValue = -1L;
            } else if (VarType.STRING == existingVar) {
                defaultValue = "";
            }
        }
        return (Integer) defaultValue;
    }

    public ContentBuilder(String json) throws UnsupportedEncodingException {
        this.parseJson(json);
    }

    public ContentBuilder(byte[] raw) throws UnsupportedEncodingException {
        // The bytes are decoded as UTF-8 before parsing.
        this.parseJson(new String(raw, "UTF-8"));
    }

    /**
     * Parses a JSON object, or wraps a JSON array under the "arrayValues" key.
     */
    public void parseJson(String json) throws UnsupportedEncodingException {
        try {
            // An empty string matches neither opening character and is rejected below.
            if (json.startsWith("{")) {
                this.value = new JSONObject(json);
            } else if (json.startsWith("[")) {
                JSONArray jsonArray = new JSONArray(json);
                JSONObject object = new JSONObject();
                this.value = object;
                object.put("arrayValues", jsonArray);
            } else {
                throw new UnsupportedEncodingException("Invalid JSON passed to the JSON content builder.");
            }
        } catch (JSONException ex) {
            // JSON syntax errors are rethrown as UnsupportedEncodingException with the parser's
            // message, so callers catch a single exception type.
            throw new UnsupportedEncodingException(ex.getMessage());
        }
    }

    public ContentBuilder(PacketBuffer buffer) {
        // Packet layout: an unsigned short crc, an unsigned byte format, an unsigned short count,
        // then count FileEntry records. Each record receives the crc and the flag byte 1 when
        // format is 1, otherwise 0.
        int crc = buffer.readUnsignedShort();
        int format = buffer.readUnsignedByte();
        boolean obfuscated = (format == 1);
        int size = buffer.readUnsignedShort();
        value = new ArrayList<FileEntry>(size);
        for (int index = 0; index < size; ++index) {
            ((ArrayList<FileEntry>) value).add(new FileEntry(buffer, (byte) (obfuscated ? 1 : 0), crc));
        }
    }

    public ContentBuilder() {
    }


    public ContentBuilder(EntryList entryList) {
        MultiStore entryCache = new MultiStore(entryList);
        value = entryCache;
    }

    public void inflateGzip(PacketBuffer buffer, byte[] output) {
        // Requires the standard gzip magic bytes 0x1f 0x8b at the current read offset, otherwise
        // it throws.
        if ((buffer.data[buffer.position * -661977895] != (byte) 31) || (buffer.data[buffer.position * -661977895
                                                                                      + 1] != ((byte) -117))) {
            throw new RuntimeException("");
        } else {
            // The Inflater is created in nowrap mode, so it accepts only raw deflate data; that is
            // why the gzip header and trailer are skipped by hand. It is kept in value for reuse
            // and reset after both success and failure, so the next call starts from a clean
            // state.
            if (((Inflater) this.value) == null) {
                this.value = new Inflater(true);
            }

            try {
                // skip the 10 byte gzip header and the 8 byte trailer
                ((Inflater) this.value).setInput(buffer.data, 10 + buffer.position * -661977895,
                        buffer.data.length - (18 + buffer.position * -661977895));
                ((Inflater) this.value).inflate(output);
            } catch (Exception ex) {
                ((Inflater) this.value).reset();
                throw new RuntimeException("");
            }

            ((Inflater) this.value).reset();
        }
    }

    /**
     * Sorts the wrapped list in place: ascending by the comparator when flag is true, reversed
     * otherwise.
     */
    public void sortList(Comparator comparator, boolean flag) {
        ArrayList list = (ArrayList) this.value;
        if (flag) {
            Collections.sort(list, comparator);
        } else {
            Collections.sort(list, Collections.reverseOrder(comparator));
        }

    }

    public static final SortComparator SIZE_5 = new SortComparator(5);
    public static final SortComparator SIZE_2 = new SortComparator(2);
    public static final SortComparator SIZE_3 = new SortComparator(3);
    public static final SortComparator SIZE_4 = new SortComparator(4);
    /**
     * Each font constant holds only its name string as value, so the typed methods above do not
     * apply to them.
     */
    public static final ContentBuilder FONT_P11 = new ContentBuilder((Object) "p11_full");
    public static final ContentBuilder FONT_P12 = new ContentBuilder((Object) "p12_full");
    public static final ContentBuilder FONT_B12 = new ContentBuilder((Object) "b12_full");
    public static final ContentBuilder FONT_VERDANA_11 = new ContentBuilder((Object) "verdana_11pt_regular");
    public static final ContentBuilder FONT_VERDANA_13 = new ContentBuilder((Object) "verdana_13pt_regular");
    public static final ContentBuilder FONT_VERDANA_15 = new ContentBuilder((Object) "verdana_15pt_regular");

}
