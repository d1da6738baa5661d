/*
 * Turns bytes into Base64 text with '=' padding, always through STANDARD_ALPHABET. The static
 * initializer fills three 64-character alphabets that agree on indices 0 to 61 and differ only at
 * 62 and 63. It also fills DECODE_TABLE, which maps character codes below 128 back to 6-bit
 * values.
 */
package app.render;

public abstract class Base64 {
    public static final char[] STANDARD_ALPHABET = new char[64];
    public static final char[] ALT_ALPHABET = new char[64];
    public static final char[] URL_SAFE_ALPHABET = new char[64];
    public static final int[] DECODE_TABLE = new int[128];

    /**
     * Each group of three bytes gives four characters. A final group of two bytes gives three
     * characters and '=', and a single byte gives two characters and '=='. Example: bytes 77, 97
     * give 77>>>2 = 19 'T', (1<<4)|(97>>>4) = 22 'W' and (97&0xF)<<2 = 4 'E', so the result is
     * "TWE=". Empty input returns an empty string.
     */
    public static String encode(byte[] input) {
        int i;
        int c1;
        int c2;
        char[] table = STANDARD_ALPHABET;
        int length = input.length;
        StringBuilder sb = new StringBuilder();
        for (i = 0; i < length; i += 3) {
            c1 = input[i] & 0xFF;
            sb.append(table[c1 >>> 2]);
            if (i < length - 1) {
                c2 = input[i + 1] & 0xFF;
                sb.append(table[(c1 & 3) << 4 | c2 >>> 4]);
                if (i < length - 2) {
                    int c3 = input[i + 2] & 0xFF;
                    sb.append(table[(c2 & 0xF) << 2 | c3 >>> 6]);
                    sb.append(table[c3 & 0x3F]);
                    continue;
                }
                sb.append(table[(c2 & 0xF) << 2]);
                sb.append("=");
                continue;
            }
            sb.append(table[(c1 & 3) << 4]);
            sb.append("==");
        }
        return sb.toString();
    }

    static {
        // Indices 0 to 25 get codes from 65 ('A'), 26 to 51 from 71+26 = 97 ('a'), and 52 to 61
        // from -4+52 = 48 ('0'). The same pattern repeats for each alphabet below.
        for (int i = 0; i < 26; i++) {
            Base64.STANDARD_ALPHABET[i] = (char) (65 + i);
        }
        for (int i = 26; i < 52; i++) {
            Base64.STANDARD_ALPHABET[i] = (char) (71 + i);
        }
        for (int i = 52; i < 62; i++) {
            Base64.STANDARD_ALPHABET[i] = (char) (-4 + i);
        }
        Base64.STANDARD_ALPHABET[62] = '+';
        Base64.STANDARD_ALPHABET[63] = '/';
        for (int i = 0; i < 26; i++) {
            Base64.ALT_ALPHABET[i] = (char) (65 + i);
        }
        for (int i = 26; i < 52; i++) {
            Base64.ALT_ALPHABET[i] = (char) (71 + i);
        }
        for (int i = 52; i < 62; i++) {
            Base64.ALT_ALPHABET[i] = (char) (-4 + i);
        }
        Base64.ALT_ALPHABET[62] = '*';
        Base64.ALT_ALPHABET[63] = '-';
        for (int i = 0; i < 26; i++) {
            Base64.URL_SAFE_ALPHABET[i] = (char) (65 + i);
        }
        for (int i = 26; i < 52; i++) {
            Base64.URL_SAFE_ALPHABET[i] = (char) (71 + i);
        }
        for (int i = 52; i < 62; i++) {
            Base64.URL_SAFE_ALPHABET[i] = (char) (-4 + i);
        }
        Base64.URL_SAFE_ALPHABET[62] = '-';
        Base64.URL_SAFE_ALPHABET[63] = '_';
        // Every slot starts at -1, so any character not set below decodes as -1.
        for (int i = 0; i < Base64.DECODE_TABLE.length; i++) {
            Base64.DECODE_TABLE[i] = -1;
        }
        for (int i = 65; i <= 90; i++) {
            Base64.DECODE_TABLE[i] = i - 65;
        }
        for (int i = 97; i <= 122; i++) {
            Base64.DECODE_TABLE[i] = i - 71;
        }
        for (int i = 48; i <= 57; i++) {
            Base64.DECODE_TABLE[i] = i + 4;
        }
        Base64.DECODE_TABLE[43] = 62;
        // '+' and '*' both map to 62, and '/' and '-' both map to 63, so standard and ALT text
        // decode through this one table.
        Base64.DECODE_TABLE[42] = 62;
        Base64.DECODE_TABLE[47] = 63;
        Base64.DECODE_TABLE[45] = 63;
    }
}
