/*
 * Hands out one shared instance through get(), and its getWrapper reads Client.host's wrapper
 * field on every call, so it always reflects the current host.
 */
package app.platform;

import app.profileinstaller.Wrapper;
import osrs.Client;

/**
 * The client's host services as the title screen reaches them: the clipboard that Client.host
 * keeps for the text widgets.
 */
public final class PlatformServices {
    public static final PlatformServices instance = new PlatformServices();

    public static PlatformServices get() {
        return instance;
    }

    /** Returns the clipboard of Client.host. */
    public final Wrapper getWrapper() {
        return Client.host.wrapper;
    }
}
