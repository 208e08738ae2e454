// A stand-in for the Umeng share and WeChat sign-in service (com.umeng.socialize), which is not rebuilt here; written
// for this project's callers. An image to share, with an optional thumbnail.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {

    /**
     * The bitmap is not kept in this stub.
     */
    public UMImage(Context context, Bitmap bitmap) {
    }

    public void setThumb(UMImage thumb) {
    }
}
