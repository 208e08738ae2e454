/*
 * Formats epoch milliseconds as local-time text in the device's default locale and time zone; a
 * new SimpleDateFormat is built on each call, so no formatter is shared between threads.
 */
package cn.jx.android.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    /**
     * yyyy-MM-dd HH:mm
     */
    public static String getDayTime1(long timeMs) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(timeMs));
    }

    /**
     * yyyy-MM-dd HH:mm:ss
     */
    public static String getTimeYMDHMS(long timeMs) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(timeMs));
    }
}
