/*
 * When the voice manager reports that playback stopped, returns the class audio row to its idle
 * look: play icon shown, stop icon hidden.
 */
package com.jalvitro.activity;

import android.view.View;

import com.jalvitro.utils.VoiceManager;

class ClassAudioResetCallback implements VoiceManager.StopCallback {
    final ClassAudioClickListener clickListener;

    ClassAudioResetCallback(ClassAudioClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onStop() {
        clickListener.holder.playIcon.setVisibility(View.VISIBLE);
        clickListener.holder.stopIcon.setVisibility(View.GONE);
    }
}
