/*
 * Puts a row back to idle when VoiceManager reports that playback stopped, showing the thumb icon
 * and hiding the playing icon, both reached through the creating TeacherAudioClickListener.
 */
package com.jalvitro.activity;

import com.jalvitro.utils.VoiceManager;
import android.view.View;

class TeacherAudioPlayResetCallback implements VoiceManager.StopCallback {
    final TeacherAudioClickListener listener;

    TeacherAudioPlayResetCallback(TeacherAudioClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStop() {
        this.listener.audioThumpImageView.setVisibility(View.VISIBLE);
        this.listener.audioPlayingCtro.setVisibility(View.GONE);
    }
}
