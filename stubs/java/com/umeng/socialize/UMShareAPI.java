// A stand-in for the Umeng share and WeChat sign-in service (com.umeng.socialize), which is not rebuilt here; written
// for this project's callers. It answers as a phone without WeChat installed: getPlatformInfo fails with "没有安装微信"
// unless a test has set a signed-in profile through setSignedInProfile. Callbacks are posted to the main looper.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {

    static final String NO_WECHAT = "没有安装微信";
    private static final int ACTION_DELETE = 1;
    private static final int ACTION_GET_PROFILE = 2;

    private static final UMShareAPI INSTANCE = new UMShareAPI();
    private static volatile Map<String, String> sSignedInProfile;

    private final Handler mMain = new Handler(Looper.getMainLooper());

    private UMShareAPI() {
    }

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    /**
     * Test hook: while a profile is set, getPlatformInfo completes with a copy of it (keys such as name, iconurl,
     * gender, openid); null clears it and the stand-in goes back to answering that WeChat is not installed.
     */
    public static void setSignedInProfile(Map<String, String> profile) {
        sSignedInProfile = profile == null ? null : new HashMap<>(profile);
    }

    /** The stand-in has nothing to configure. */
    public void setShareConfig(UMShareConfig config) {
    }

    public void deleteOauth(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        if (listener == null) {
            return;
        }
        mMain.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, ACTION_DELETE, Collections.<String, String>emptyMap());
            }
        });
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        if (listener == null) {
            return;
        }
        final Map<String, String> profile = sSignedInProfile;
        mMain.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                if (profile != null) {
                    listener.onComplete(platform, ACTION_GET_PROFILE, new HashMap<>(profile));
                } else {
                    listener.onError(platform, ACTION_GET_PROFILE, new Throwable(NO_WECHAT));
                }
            }
        });
    }
}
