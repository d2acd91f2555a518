/*
 * Switches a record-screen audio row to its playing state once the clip is prepared. It hides the
 * voice icon, shows the wave icon, starts the speaking animation on it and marks the clip
 * selected.
 */
package com.jalvitro.activity;

import android.media.MediaPlayer;
import android.view.View;

import java.util.Timer;

class RecoderPlayPreparedListener implements MediaPlayer.OnPreparedListener {
    final RecoderAudioTouchListener touchListener;
    final Timer timer;

    RecoderPlayPreparedListener(RecoderAudioTouchListener touchListener, Timer timer) {
        this.touchListener = touchListener;
        this.timer = timer;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        this.touchListener.holder.voiceIcon.setVisibility(View.GONE);
        this.touchListener.holder.voiceWaveIcon.setVisibility(View.VISIBLE);
        // The Timer passed here is the same one the completion and error listeners cancel to stop
        // this animation.
        CreateRecoderActivity.callStartSpeakAnimation(this.touchListener.adapter.activity,this.touchListener.holder.voiceWaveIcon, this.timer);
        CreateRecoderActivity.getAudioFiles(this.touchListener.adapter.activity).get(this.touchListener.position).isSelected = true;
    }
}
