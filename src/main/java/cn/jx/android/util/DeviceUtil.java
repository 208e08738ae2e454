/*
 * Reads display metrics and package presence from a Context; each method is a stateless static
 * lookup with nothing cached between calls.
 */
package cn.jx.android.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class DeviceUtil {

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Screen width in pixels.
     */
    public static int getWight(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Whether the app with that package name is installed.
     */
    public static boolean checkMapAppsIsExist(Context context, String packageName) {
        // getPackageInfo throws NameNotFoundException for a package that is not installed, so the
        // catch turns absence into false; any other exception still reaches the caller.
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
