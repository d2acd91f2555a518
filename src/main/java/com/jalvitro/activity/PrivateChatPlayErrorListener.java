/*
 * Resets a private chat audio row when playback fails. It does the same Timer cancel, icon swap
 * and flag clear as the completion listener.
 */
package com.jalvitro.activity;

import android.media.MediaPlayer;
import android.view.View;

import java.util.Timer;

class PrivateChatPlayErrorListener implements MediaPlayer.OnErrorListener {
    final PrivateChatAudioTouchListener touchListener;
    final Timer timer;

    PrivateChatPlayErrorListener(PrivateChatAudioTouchListener touchListener, Timer timer) {
        this.touchListener = touchListener;
        this.timer = timer;
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        this.timer.cancel();
        this.touchListener.holder.audioIcon.setVisibility(View.VISIBLE);
        this.touchListener.holder.audioIconAlt.setVisibility(View.GONE);
        try {
            CreatePrivateChatActivity.getAudioFiles(this.touchListener.adapter.activity).get(this.touchListener.position).isSelected = false;
        } catch (Exception ignored) {
        }
        // Returning true tells MediaPlayer the error is handled, so OnCompletionListener is not
        // invoked afterwards.
        return true;
    }
}
