package cn.jx.android.base;

import android.app.Application;
import android.content.Context;

public class BaseApplication extends Application {

    private static BaseApplication instance;

    /**
     * The running Application, set as soon as it gets its base context.
     */
    public static Context getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Null until attachBaseContext has run.
        instance = this;
    }
}
