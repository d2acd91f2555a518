package com.jalvitro.activity;

import android.media.MediaPlayer;
import android.view.View;

class RecorderAudioErrorListener implements MediaPlayer.OnErrorListener {
    final RecorderAudioClickListener listener;

    RecorderAudioErrorListener(RecorderAudioClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int i2) {
        this.listener.holder.thumbIcon.setVisibility(View.VISIBLE);
        this.listener.holder.playingIcon.setVisibility(View.GONE);
        // Returning true marks the error as handled. The completion listener then does not run, so
        // no next clip is selected.
        return true;
    }
}
