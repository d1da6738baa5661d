/*
 * Holds a queued value-table event: the id and the table it was pushed with.
 */
package event;

import app.render.ValueTable;

/**
 * A queued value-table event: the table id and the table it was pushed with.
 */
public final class PendingEvent {

    public final int id;
    public final ValueTable table;

    public PendingEvent(int id, ValueTable table) {
        this.id = id;
        this.table = table;
    }
}
