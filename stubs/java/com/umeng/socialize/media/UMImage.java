// Stand-in for Umeng share's image (com.umeng.socialize.media.UMImage), which can't be had here:
// it holds the image address (the share sheet takes text only).
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }
}
