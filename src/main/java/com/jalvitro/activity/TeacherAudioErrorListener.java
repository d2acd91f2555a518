package com.jalvitro.activity;

import android.media.MediaPlayer;

// error
class TeacherAudioErrorListener implements MediaPlayer.OnErrorListener {
    final TeacherAudioClickListener listener;

    TeacherAudioErrorListener(TeacherAudioClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int i2) {
        this.listener.audioThumpImageView.setVisibility(0);
        this.listener.audioPlayingCtro.setVisibility(8);
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener.
        return true;
    }
}
