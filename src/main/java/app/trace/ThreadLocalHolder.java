/*
 * One static ThreadLocal shared by all users, each thread seeing its own value.
 */
package app.trace;

public abstract class ThreadLocalHolder {
    public static final ThreadLocal threadLocal = new ThreadLocal();
}
