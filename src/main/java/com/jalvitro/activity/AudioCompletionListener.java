package com.jalvitro.activity;

import android.media.MediaPlayer;

import com.jalvitro.bean.AudioFile;

import java.util.Timer;

/**
 * When playback ends it cancels the timer started at prepare time, restores the loading view and
 * clears the clip's selected flag.
 */
class AudioCompletionListener implements MediaPlayer.OnCompletionListener {
    final AudioTouchListener touchListener;
    final Timer timer;

    @Override
    public void onCompletion(MediaPlayer mediaplayer) {
        timer.cancel();
        touchListener.holder.loadingView.setVisibility(0);
        touchListener.holder.playingView.setVisibility(8);
        try {
            ((AudioFile) CreateHomeworkActivity.getAudioList(touchListener.adapter.activity).get(touchListener.position)).isSelected = false;
        } catch (Exception exception) {
        }
    }

    AudioCompletionListener(AudioTouchListener audiolistener, Timer timer1) {
        this.touchListener = audiolistener;
        timer = timer1;
    }
}
