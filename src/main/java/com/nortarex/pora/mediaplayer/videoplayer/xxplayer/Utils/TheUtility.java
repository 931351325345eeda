package com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Text formats of sizes, dates and durations shown in the lists and the details dialogs.
 */
public class TheUtility {

    /**
     * The pattern humanReadableDate writes (Locale.US, default time zone). It keeps the seconds,
     * so parseHumanReadableDate gives back the time to the second and date sorts stay exact.
     */
    public static final String DATE_FORMAT = "dd MMM yyyy, HH:mm:ss";

    private static final String[] UNITS = { "KB", "MB", "GB", "TB", "PB", "EB" };

    /**
     * "512 B", "1.5 KB", "1.5 MB"... The base is 1000 when si is true, 1024 otherwise.
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) {
            return bytes + " B";
        }
        double value = bytes;
        int exp = 0;
        // "- 0.05" moves up a unit when the value would round to "1024.0", so 1048575 bytes
        // reads "1.0 MB".
        while (value >= unit - 0.05 && exp < UNITS.length) {
            value /= unit;
            exp++;
        }
        return String.format(Locale.US, "%.1f %s", value, UNITS[exp - 1]);
    }

    public static String humanReadableDate(long ms) {
        // A new format each call: SimpleDateFormat is not thread safe and the lists load in the
        // background.
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date(ms));
    }

    /**
     * Reads back a text written by humanReadableDate. Returns 0 when the text is null or does not
     * match DATE_FORMAT.
     */
    public static long parseHumanReadableDate(String text) {
        if (text == null) {
            return 0;
        }
        try {
            Date date = new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(text);
            return date == null ? 0 : date.getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * A duration in milliseconds as "mm:ss" under an hour ("03:25") and "h:mm:ss" from an hour on
     * ("1:02:03"). Null, empty, negative or non-numeric input gives "".
     */
    public static String parseTimeFromMilliseconds(String ms) {
        if (ms == null || ms.trim().isEmpty()) {
            return "";
        }
        long millis;
        try {
            millis = Long.parseLong(ms.trim());
        } catch (NumberFormatException e) {
            return "";
        }
        if (millis < 0) {
            return "";
        }
        long totalSeconds = millis / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
