/*
 * Receives the loaded thumbnail for one pager page and schedules hiding that page's spinner; the
 * bitmap itself is not used here.
 */
package com.jalvitro.activity;

import android.graphics.Bitmap;

import com.jalvitro.utils.ImageLoaderHelper;

class ClassThumbnailLoadCallback implements ImageLoaderHelper.BitmapLoadedListener {
    final RecoderClassActivity.ImagePagerAdapter adapter;
    final int position;

    ClassThumbnailLoadCallback(RecoderClassActivity.ImagePagerAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        // runOnUiThread keeps the view change on the main thread, whichever thread delivers the
        // bitmap.
        adapter.activity.runOnUiThread(new ClassThumbnailHideRunnable(this));
    }
}
