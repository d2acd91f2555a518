/*
 * Switches a private chat audio row to its playing state once the clip is prepared. It hides the
 * static icon, shows the alternate icon, starts the speaking animation on that icon and marks the
 * clip selected.
 */
package com.jalvitro.activity;

import android.media.MediaPlayer;
import android.view.View;

import java.util.Timer;

class PrivateChatPlayPreparedListener implements MediaPlayer.OnPreparedListener {
    final PrivateChatAudioTouchListener touchListener;
    final Timer timer;

    PrivateChatPlayPreparedListener(PrivateChatAudioTouchListener touchListener, Timer timer) {
        this.touchListener = touchListener;
        this.timer = timer;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        this.touchListener.holder.audioIcon.setVisibility(View.GONE);
        this.touchListener.holder.audioIconAlt.setVisibility(View.VISIBLE);
        // The Timer passed here is the same one the completion and error listeners cancel to stop
        // this animation.
        CreatePrivateChatActivity.startSpeakAnimation(this.touchListener.adapter.activity,this.touchListener.holder.audioIconAlt, this.timer);
        CreatePrivateChatActivity.getAudioFiles(this.touchListener.adapter.activity).get(this.touchListener.position).isSelected = true;
    }
}
