/*
 * When the voice manager reports that playback stopped, returns the student audio row to its idle
 * look: audio icon shown, animated icon hidden.
 */
package com.jalvitro.activity;

import android.view.View;

import com.jalvitro.utils.VoiceManager;

class StudentAudioResetCallback implements VoiceManager.StopCallback {
    final StudentAudioClickListener clickListener;

    StudentAudioResetCallback(StudentAudioClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onStop() {
        clickListener.holder.audioIcon.setVisibility(View.VISIBLE);
        clickListener.holder.animIcon.setVisibility(View.GONE);
    }
}
