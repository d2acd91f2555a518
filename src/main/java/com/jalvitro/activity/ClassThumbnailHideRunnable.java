/*
 * Hides the loading spinner on one image pager page after its thumbnail has loaded. The page at
 * the callback's position is expected to hold that ProgressBar as its child at index 1.
 */
package com.jalvitro.activity;

import android.view.View;
import android.widget.ProgressBar;

class ClassThumbnailHideRunnable implements Runnable {
    final ClassThumbnailLoadCallback loadCallback;

    ClassThumbnailHideRunnable(ClassThumbnailLoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    @Override
    public void run() {
        ((ProgressBar) loadCallback.adapter.pages.get(loadCallback.position).getChildAt(1)).setVisibility(View.GONE);
    }
}
