package cn.jx.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class AppUtil {

    /**
     * Sends the app to the background by opening the launcher's home screen.
     */
    public static void startToHome(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // NEW_TASK is needed when context is not an activity, for example the Application.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The installed versionName, or "" when the package cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package gives "" instead of an exception.
            return "";
        }
    }
}
