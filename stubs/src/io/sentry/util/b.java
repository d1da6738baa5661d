// Replacement for a renamed JSON helper of the crash-reporting SDK: the text charset and the map
// form of a Calendar.
package io.sentry.util;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Serialization helpers.
 */
public final class b {
    /** The charset JSON text is written in. */
    public static final Charset a = StandardCharsets.UTF_8;

    private b() {
    }

    /** Returns the calendar's date and time fields by name. */
    public static Map<String, Object> a(Calendar calendar) {
        Map<String, Object> map = new HashMap<>();
        map.put("year", calendar.get(Calendar.YEAR));
        map.put("month", calendar.get(Calendar.MONTH));
        map.put("dayOfMonth", calendar.get(Calendar.DAY_OF_MONTH));
        map.put("hourOfDay", calendar.get(Calendar.HOUR_OF_DAY));
        map.put("minute", calendar.get(Calendar.MINUTE));
        map.put("second", calendar.get(Calendar.SECOND));
        return map;
    }
}
