// Stand-in for the ORM library: the ISO 8601 date type (its parser).
package co.novemberfive.android.orm.type;

import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;
import java.util.Calendar;
import java.util.GregorianCalendar;

/** Java, so Kotlin callers get a platform type (one calls {@code toCalendar(..).time} without a null check). */
public final class ISO8601Date {
    public static final class ISO8601 {
        /** Parses e.g. "2023-06-02T18:30:00+02:00" or "2023-06-02T16:30:00.000Z"; null for null or text that does not parse. */
        public static Calendar toCalendar(String iso) {
            if (iso == null) return null;
            try {
                return GregorianCalendar.from(OffsetDateTime.parse(iso).toZonedDateTime());
            } catch (DateTimeParseException e) {
                return null;
            }
        }
    }
}
