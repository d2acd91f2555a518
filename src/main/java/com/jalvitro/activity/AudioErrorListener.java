package com.jalvitro.activity;

import android.media.MediaPlayer;

import com.jalvitro.bean.AudioFile;

import java.util.Timer;

/**
 * On playback error it cancels the row's timer, restores the views and clears the selection.
 * Returning true keeps the completion callback from also firing.
 */
class AudioErrorListener implements MediaPlayer.OnErrorListener {
    final AudioTouchListener touchListener;
    final Timer timer;

    @Override
    public boolean onError(MediaPlayer mediaplayer, int i, int j) {
        timer.cancel();
        touchListener.holder.loadingView.setVisibility(0);
        touchListener.holder.playingView.setVisibility(8);
        // A failing list lookup is ignored; the views are already reset.
        try {
            ((AudioFile) CreateHomeworkActivity.getAudioList(touchListener.adapter.activity).get(touchListener.position)).isSelected = false;
        } catch (Exception exception) {
        }
        return true;
    }

    AudioErrorListener(AudioTouchListener audiolistener, Timer timer1) {
        this.touchListener = audiolistener;
        timer = timer1;
    }
}
