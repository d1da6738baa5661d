/*
 * A one-argument Kotlin lambda that maps a StackTraceElement to its toString text;
 * TimeoutWrapperException passes its shared INSTANCE to format traces.
 */
package app.trace;

import g1.l_2;

import kotlin.jvm.internal.Lambda;

public final class StackTraceFormatter extends Lambda implements l_2 {
    public static final StackTraceFormatter INSTANCE = new StackTraceFormatter(1);

    public StackTraceFormatter(int arity) {
        super(arity);
    }

    @Override
    public final Object b(Object obj) {
        StackTraceElement element = (StackTraceElement) obj;
        String text = element.toString();
        return text;
    }
}
