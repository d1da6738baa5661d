// Build step for the update-server stand-in's data: writes the chat's Huffman code table into the
// data folder; see the class comment.
package js5server;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.PriorityQueue;

/**
 * Writes the code table of chat text into the stand-in's folder, as the group "huffman" of the
 * archive of named files (10, beside "title.jpg"): one byte per character value 0 to 255, the bit
 * length of its code, the form CompositeScope(byte[]) builds the code from. The lengths are those
 * of a Huffman code over plain weights: space and the letters in a usual order of English
 * frequency first, then digits, punctuation and capitals; every other byte has weight 1, so every
 * character can be sent.
 *
 * <p>Run from the project's root: {@code java stubs/src/js5server/ChatData.java [folder]}, default
 * stubs/js5data.
 */
public final class ChatData {

    public static final int NAMED_FILES = 10;

    public static void main(String[] args) throws IOException {
        File folder = new File(args.length > 0 ? args[0] : "stubs/js5data");
        File file = new File(folder, NAMED_FILES + "/1-huffman/0");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), lengths(weights()));
        System.out.println("chat code table written to " + folder);
    }

    /** The weight of each character value. */
    public static int[] weights() {
        int[] weights = new int[256];
        java.util.Arrays.fill(weights, 1);
        String letters = "etaoinshrdlcumwfgypbvkjxqz";
        for (int i = 0; i < letters.length(); i++) {
            weights[letters.charAt(i)] = 130 - 4 * i;
            weights[Character.toUpperCase(letters.charAt(i))] = 6;
        }
        weights[' '] = 200;
        for (char c : "0123456789.,!?'-:".toCharArray()) {
            weights[c] = 10;
        }
        return weights;
    }

    /** Returns the depth of each symbol in a Huffman tree over the weights. */
    public static byte[] lengths(int[] weights) {
        int symbols = weights.length;
        // Nodes 0 to symbols - 1 are the leaves; each merge adds a node whose parent is set later.
        int[] parent = new int[symbols * 2];
        long[] weight = new long[symbols * 2];
        PriorityQueue<long[]> queue = new PriorityQueue<>((a, b) -> a[0] != b[0] ? Long.compare(a[0], b[0]) : Long.compare(a[1], b[1]));
        for (int i = 0; i < symbols; i++) {
            weight[i] = weights[i];
            queue.add(new long[] {weights[i], i});
        }
        int next = symbols;
        while (queue.size() > 1) {
            int a = (int) queue.poll()[1];
            int b = (int) queue.poll()[1];
            weight[next] = weight[a] + weight[b];
            parent[a] = next;
            parent[b] = next;
            queue.add(new long[] {weight[next], next});
            next++;
        }
        int root = next - 1;
        byte[] lengths = new byte[symbols];
        for (int i = 0; i < symbols; i++) {
            int depth = 0;
            for (int node = i; node != root; node = parent[node]) {
                depth++;
            }
            if (depth > 32) {
                throw new IllegalStateException("code of " + i + " longer than 32 bits");
            }
            lengths[i] = (byte) depth;
        }
        return lengths;
    }
}
