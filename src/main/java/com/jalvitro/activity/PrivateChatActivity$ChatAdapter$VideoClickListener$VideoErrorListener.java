package com.jalvitro.activity;

import android.media.MediaPlayer;
import android.view.View;

class PrivateChatActivity$ChatAdapter$VideoClickListener$VideoErrorListener implements MediaPlayer.OnErrorListener {
    final PrivateChatActivity$ChatAdapter$VideoClickListener clickListener;

    PrivateChatActivity$ChatAdapter$VideoClickListener$VideoErrorListener(
            PrivateChatActivity$ChatAdapter$VideoClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Shows the idle icon again. Returning true marks the error as handled, so MediaPlayer skips
     * onCompletion.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        this.clickListener.idleIcon.setVisibility(View.VISIBLE);
        this.clickListener.playingIcon.setVisibility(View.GONE);
        return true;
    }
}
