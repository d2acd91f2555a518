/*
 * Resets a private chat audio row when its clip finishes. It cancels the shared Timer to stop the
 * speaking animation, shows the static icon again and clears the clip's selected flag.
 */
package com.jalvitro.activity;

import android.media.MediaPlayer;
import android.view.View;

import java.util.Timer;

class PrivateChatPlayCompletionListener implements MediaPlayer.OnCompletionListener {
    final PrivateChatAudioTouchListener touchListener;
    final Timer timer;

    PrivateChatPlayCompletionListener(PrivateChatAudioTouchListener touchListener, Timer timer) {
        this.touchListener = touchListener;
        this.timer = timer;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        this.timer.cancel();

        this.touchListener.holder.audioIcon.setVisibility(View.VISIBLE);
        this.touchListener.holder.audioIconAlt.setVisibility(View.GONE);
        // The lookup by the position stored at tap time is wrapped, so a position no longer in the
        // list is ignored.
        try {
            CreatePrivateChatActivity.getAudioFiles(this.touchListener.adapter.activity).get(touchListener.position).isSelected = false;
        } catch (Exception ignored) {
        }
    }
}
