// Replacement for a renamed crash-reporting SDK type that T1's kind 5 makes with a capacity of 18;
// nothing reads it further.
package L0;

/**
 * A store made with its capacity.
 */
public final class A_2 {
    public final int capacity;

    public A_2(int capacity) {
        this.capacity = capacity;
    }
}
