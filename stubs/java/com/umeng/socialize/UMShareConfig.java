// A stand-in for the Umeng share and WeChat sign-in service (com.umeng.socialize), which is not rebuilt here; written
// for this project's callers. The settings object handed to UMShareAPI.setShareConfig.
package com.umeng.socialize;

public class UMShareConfig {

    public UMShareConfig() {
    }

    /** The stand-in signs in and reads the profile in one step either way. */
    public void isNeedAuthOnGetUserInfo(boolean need) {
    }
}
