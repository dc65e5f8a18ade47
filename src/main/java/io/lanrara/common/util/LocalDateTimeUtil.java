/*
 * Converts between LocalDateTime and java.util.Date through the JVM's default time zone, so the
 * same wall-clock time maps to different instants on machines set to different zones.
 */
package io.lanrara.common.util;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

public class LocalDateTimeUtil {

    /**
     * Null stays null.
     */
    public static Date getDate(LocalDateTime localDateTime) {
        return localDateTime == null ? null : Date.from(localDateTime.atZone(ZoneId.systemDefault()).toInstant());
    }

    public static LocalDateTime asLocalDateTime(Date date) {
        return date == null ? null : LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault());
    }
}
