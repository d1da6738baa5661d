// Replacement for the renamed logger factory of the SLF4J logging facade. Loggers write to the
// Android log, tagged with the logger's name.
package j2;

import android.util.Log;

public final class c_2 {
    /**
     * Whether callers check that a logger's name matches the class asking for it; set by the
     * system property slf4j.detectLoggerNameMismatch.
     */
    public static final boolean d = Boolean.getBoolean("slf4j.detectLoggerNameMismatch");

    private c_2() {}

    /**
     * Returns the logger of the given name.
     */
    public static b b(String name) {
        return new b() {
            @Override
            public String getName() {
                return name;
            }

            @Override
            public void j(String message, Throwable cause) {
                Log.w(name, message, cause);
            }

            @Override
            public void log(String message) {
                Log.i(name, message);
            }

            @Override
            public void warn(String format, Object... args) {
                Log.w(name, format(format, args), cause(args));
            }

            @Override
            public void error(String message, Throwable cause) {
                Log.e(name, message, cause);
            }

            @Override
            public void m(String format, Object arg) {
                Log.d(name, format(format, arg), cause(arg));
            }

            @Override
            public void b(String format, Object... args) {
                Log.d(name, format(format, args), cause(args));
            }

            @Override
            public void f(String format, Object arg) {
                Log.v(name, format(format, arg), cause(arg));
            }
        };
    }

    /**
     * Puts the arguments in place of the "{}" markers, in order. A Throwable as the last argument
     * is the cause and takes no marker. Markers without an argument stay as they are; arguments
     * without a marker are left out.
     */
    public static String format(String format, Object... args) {
        StringBuilder text = new StringBuilder();
        int from = 0;
        int count = cause(args) != null ? args.length - 1 : args.length;
        for (int i = 0; i < count; i++) {
            Object arg = args[i];
            int at = format.indexOf("{}", from);
            if (at == -1) {
                break;
            }
            // SLF4J prints an array argument element by element and keeps a backslash-escaped
            // marker as literal text; here append shows an array as its type and hash, and a
            // marker after a backslash is still filled.
            text.append(format, from, at).append(arg);
            from = at + 2;
        }
        return text.append(format, from, format.length()).toString();
    }

    /**
     * Returns the last argument when it is a Throwable, which is logged as the cause.
     */
    static Throwable cause(Object... args) {
        if (args.length > 0 && args[args.length - 1] instanceof Throwable) {
            return (Throwable) args[args.length - 1];
        }
        return null;
    }
}
