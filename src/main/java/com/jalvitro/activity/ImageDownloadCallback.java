/*
 * Finishes an original-image download started by ImageClickListener: it clears the isDownload flag
 * on the image at the current big-picture index and hides the download text view.
 */
package com.jalvitro.activity;

import android.graphics.Bitmap;
import android.view.View;

import com.jalvitro.bean.ImageFile;
import com.jalvitro.utils.ImageLoaderHelper;

class ImageDownloadCallback implements ImageLoaderHelper.BitmapLoadedListener {
    final ImageClickListener listener;

    ImageDownloadCallback(ImageClickListener imageClickListener) {
        this.listener = imageClickListener;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        ((ImageFile) this.listener.imageFiles.get(PrivateChatActivity.getCurrentBigPicIndex(this.listener.activity))).isDownload = false;
        PrivateChatActivity.getDownloadOriginalText(this.listener.activity).setVisibility(View.GONE);
    }
}
