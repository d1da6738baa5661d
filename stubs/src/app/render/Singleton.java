// Replacement for a renamed HTTP-client media type: the one JSON media type ("application/json")
// that the request headers accept.
package app.render;

public final class Singleton {
    public static final Singleton INSTANCE = new Singleton();

    private Singleton() {}

    @Override
    public String toString() {
        return "application/json";
    }
}
