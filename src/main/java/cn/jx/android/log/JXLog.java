/*
 * Forwards debug messages unchanged to android.util.Log.d.
 */
package cn.jx.android.log;

import android.util.Log;

public class JXLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
