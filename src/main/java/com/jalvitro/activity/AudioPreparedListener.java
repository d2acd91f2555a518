package com.jalvitro.activity;

import android.media.MediaPlayer;

import com.jalvitro.bean.AudioFile;

import java.util.Timer;

/**
 * Runs when a row's clip is ready. It hides loading, shows the playing view, starts the row's
 * timer animation and marks the clip selected.
 */
class AudioPreparedListener implements MediaPlayer.OnPreparedListener {
    final AudioTouchListener touchListener;
    final Timer timer;

    @Override
    public void onPrepared(MediaPlayer mp) {
        // 8 is View.GONE and 0 is View.VISIBLE.
        touchListener.holder.loadingView.setVisibility(8);
        touchListener.holder.playingView.setVisibility(0);
        CreateHomeworkActivity.startPlaybackTimer(touchListener.adapter.activity, touchListener.holder.playingView, timer);
        ((AudioFile) CreateHomeworkActivity.getAudioList(touchListener.adapter.activity).get(touchListener.position)).isSelected = true;
    }

    AudioPreparedListener(AudioTouchListener audiolistener, Timer timer1) {
        this.touchListener = audiolistener;
        timer = timer1;
    }
}
