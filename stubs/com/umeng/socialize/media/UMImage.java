// Stands in for the Umeng social SDK (com.umeng.socialize.media.UMImage): an image to share.
package com.umeng.socialize.media;

import android.content.Context;

/**
 * Only the resource form here; the SDK's UMImage also takes a URL, a file, a bitmap or bytes.
 */
public class UMImage {

    private final int resId;

    public UMImage(Context context, int resId) {
        this.resId = resId;
    }
}
