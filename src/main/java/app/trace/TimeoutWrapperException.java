/*
 * Wraps a TimeoutException as its cause together with a captured list of stack frames, and builds
 * a message from both.
 */
package app.trace;

import Z0.c_2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

public final class TimeoutWrapperException extends Exception {
    public final List traces;

    public TimeoutWrapperException(TimeoutException timeoutException, ArrayList arrayList) {
        super(timeoutException);
        this.traces = arrayList;
    }

    @Override
    public final String getMessage() {
        // The message is rebuilt on each call from the cause and the frame list.
        StringBuilder sb = new StringBuilder("The execution took too long to complete. Original exception: ");
        sb.append(getCause());
        sb.append(", execution thread stacktrace: ");
        List list = this.traces;
        // The frames go to c_2.C0 with StackTraceFormatter.INSTANCE; a null list appends the text
        // null.
        sb.append(list != null ? c_2.C0(list, null, StackTraceFormatter.INSTANCE, 31) : null);
        sb.append('.');
        return sb.toString();
    }
}
