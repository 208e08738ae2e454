// A stand-in for the Umeng share and WeChat sign-in service (com.umeng.socialize), which is not rebuilt here; written
// for this project's callers. It answers as a phone without WeChat installed: open() reports onStart and then
// onError(first platform, "没有安装微信") to the callback, on the main looper.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

    private SHARE_MEDIA[] mDisplayList = new SHARE_MEDIA[0];
    private UMShareListener mCallback;

    public ShareAction(Activity activity) {
    }

    /**
     * The media is ignored here; the real ShareAction shares it.
     */
    public ShareAction withMedia(UMImage image) {
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        mDisplayList = platforms == null ? new SHARE_MEDIA[0] : platforms;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        mCallback = callback;
        return this;
    }

    public void open() {
        final UMShareListener callback = mCallback;
        if (callback == null) {
            return;
        }
        final SHARE_MEDIA platform = mDisplayList.length > 0 ? mDisplayList[0] : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onStart(platform);
                callback.onError(platform, new Throwable(UMShareAPI.NO_WECHAT));
            }
        });
    }
}
