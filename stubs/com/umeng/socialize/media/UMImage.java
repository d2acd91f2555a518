// Stand-in for Umeng share (com.umeng.socialize, not served by any registry): a share thumbnail, from a drawable or
// an image address.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private final Object source;

    public UMImage(Context context, int drawableId) {
        this.source = drawableId;
    }

    public UMImage(Context context, String url) {
        this.source = url;
    }
}
