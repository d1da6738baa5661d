package app.render;

/**
 * The signed-in account.
 */
public final class AccountInfo {
    /** The account's display name; empty when the launch gave none. */
    public static String displayName;
    /** The account's profile name, as the friend list code reads it; empty while unknown. */
    public String profile = "";
}
