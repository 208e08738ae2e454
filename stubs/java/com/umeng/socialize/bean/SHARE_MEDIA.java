// A stand-in for the Umeng share and WeChat sign-in service (com.umeng.socialize), which is not rebuilt here; written
// for this project's callers. The platforms the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE
}
