// Replacement for renamed library helpers used by the crash-reporting scope and the typed-array reader.
package common;

import android.content.Context;
import android.graphics.drawable.Drawable;

import io.sentry.internal.eventprocessor.EventProcessorAndOrder;

import java.util.ArrayList;
import java.util.List;

public final class Utils {
    private Utils() {}

    /**
     * Returns the event processors of the ordered entries, keeping their order.
     */
    public static List unwrap(List<EventProcessorAndOrder> ordered) {
        ArrayList list = new ArrayList<>(ordered.size());
        for (EventProcessorAndOrder entry : ordered) {
            list.add(entry.getEventProcessor());
        }
        return list;
    }

    /**
     * Returns the drawable resource, themed by the context.
     */
    public static Drawable getDrawable(Context context, int resourceId) {
        return context.getDrawable(resourceId);
    }
}
