// Replacement for a renamed Kotlin holder of one result value, as client.ResultListener receives it.
package f0;

/**
 * Holds one result value.
 */
public final class a_2 {
    public final Object a;

    public a_2(Object a) {
        this.a = a;
    }
}
