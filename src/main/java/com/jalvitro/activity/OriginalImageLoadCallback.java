/*
 * Finishes an original-image download: it clears isDownload on the ImageFile at the activity's
 * current position and hides the download view.
 */
package com.jalvitro.activity;

import android.graphics.Bitmap;
import android.view.View;

import com.jalvitro.bean.ImageFile;
import com.jalvitro.utils.ImageLoaderHelper;

/** Callback when original image is loaded */
class OriginalImageLoadCallback implements ImageLoaderHelper.BitmapLoadedListener {
    final OriginalImageClickListener activity1;

    OriginalImageLoadCallback(OriginalImageClickListener activity1) {
        this.activity1 = activity1;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        ((ImageFile) activity1.imageFiles.get(
                PrivateChatBetweenTeachersActivity.getCurrentPosition(activity1.activity))).isDownload = false;
        // Hiding the view also removes the downloading label set on click.
        PrivateChatBetweenTeachersActivity.getDownloadOriginalView(activity1.activity).setVisibility(View.GONE);
    }
}
