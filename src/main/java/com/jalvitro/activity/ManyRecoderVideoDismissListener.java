/*
 * Hides the activity's loading layer when the wait dialog opened by the video key callback's
 * onStart is dismissed, undoing the VISIBLE set there.
 */
package com.jalvitro.activity;

import android.view.View;

import com.jalvitro.xwidget.ToastPopup;

class ManyRecoderVideoDismissListener implements ToastPopup.DismissCallback {
    final ManyRecoderVideoKeyCallback keyCallback;

    ManyRecoderVideoDismissListener(ManyRecoderVideoKeyCallback keyCallback) {
        this.keyCallback = keyCallback;
    }

    @Override
    public void dismiss() {
        CreateManyPeopleRecoderActivity.getLoadingLayer(this.keyCallback.activity).setVisibility(View.GONE);
    }
}
