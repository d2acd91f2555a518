package com.jalvitro.activity;

import android.media.MediaPlayer;

// play complete
class TeacherAudioStopListener implements MediaPlayer.OnCompletionListener {
    final TeacherAudioToggleListener listener;

    TeacherAudioStopListener(TeacherAudioToggleListener listener) {
        this.listener = listener;
    }

    /**
     * When playback ends, the row goes back to idle: 0 shows the thumb icon and 8 hides the
     * playing icon.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        this.listener.audioThumpImageView.setVisibility(0);
        this.listener.audioPlayingCtro.setVisibility(8);
    }
}
