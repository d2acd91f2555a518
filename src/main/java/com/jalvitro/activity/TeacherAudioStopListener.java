package com.jalvitro.activity;

import android.media.MediaPlayer;
import android.view.View;

// play complete
class TeacherAudioStopListener implements MediaPlayer.OnCompletionListener {
    final TeacherAudioToggleListener listener;

    TeacherAudioStopListener(TeacherAudioToggleListener listener) {
        this.listener = listener;
    }

    /**
     * When playback ends, the row goes back to idle: VISIBLE shows the thumb icon and GONE hides the
     * playing icon.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        this.listener.audioThumpImageView.setVisibility(View.VISIBLE);
        this.listener.audioPlayingCtro.setVisibility(View.GONE);
    }
}
