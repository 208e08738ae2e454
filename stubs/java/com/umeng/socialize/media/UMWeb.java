// A stand-in for the Umeng share and WeChat sign-in service (com.umeng.socialize), which is not rebuilt here; written
// for this project's callers. A web link to share, with title, description and thumbnail.
package com.umeng.socialize.media;

public class UMWeb {

    /**
     * Stores nothing; the link and its details are dropped.
     */
    public UMWeb(String url) {
    }

    public void setTitle(String title) {
    }

    public void setDescription(String description) {
    }

    public void setThumb(UMImage thumb) {
    }
}
