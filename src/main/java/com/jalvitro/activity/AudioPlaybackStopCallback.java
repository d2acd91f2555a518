/*
 * Restores a row's idle look when VoiceManager reports that playback stopped: the play icon shows
 * again and the animated icon is hidden, using the holder kept by the originating
 * AudioPlayClickListener.
 */
package com.jalvitro.activity;

import android.view.View;

import com.jalvitro.utils.VoiceManager;

/** Callback for audio playback stop */
class AudioPlaybackStopCallback implements VoiceManager.StopCallback {
    final AudioPlayClickListener activity;

    AudioPlaybackStopCallback(AudioPlayClickListener activity) {
        this.activity = activity;
    }

    @Override
    public void onStop() {
        activity.holder.playIcon.setVisibility(View.VISIBLE);
        activity.holder.animIcon.setVisibility(View.GONE);
    }
}
