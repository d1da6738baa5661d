/*
 * Implements Logger by returning its public name field, which callers set directly and which
 * starts null.
 */
package app.profileinstaller;

import logapi.Logger;

/**
 * A logger known only by its name, as Wrapper.getLogger hands them out.
 */
public final class Slot implements Logger {
    public String name;

    @Override
    public String getName() {
        return name;
    }
}
