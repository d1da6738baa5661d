/*
 * Exposes one shared instance whose Wrapper, built with kind 0, holds a logger map, plus a fixed
 * version string and a tag naming Wrapper's class.
 */
package app.profileinstaller;

public final class VersionInfo {

    public static final VersionInfo instance = new VersionInfo();

    public final Wrapper wrapper = new Wrapper(0, (byte) 0);

    public static final String version;
    public static final String tag;

    static {
        version = "1.6.99";

        tag = Wrapper.class.getName();
    }

}
