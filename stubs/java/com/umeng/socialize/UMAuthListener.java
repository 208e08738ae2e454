// A stand-in for the Umeng share and WeChat sign-in service (com.umeng.socialize), which is not rebuilt here; written
// for this project's callers. Told about sign-in / authorization steps (on the main thread).
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public interface UMAuthListener {

    void onStart(SHARE_MEDIA platform);

    void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data);

    void onError(SHARE_MEDIA platform, int action, Throwable t);

    void onCancel(SHARE_MEDIA platform, int action);
}
