package com.jalvitro.activity;

import android.media.MediaPlayer;
import android.view.View;

class PrivateChatActivity$AudioListAdapter$AudioClickListener$AudioErrorListener implements MediaPlayer.OnErrorListener {
    final PrivateChatActivity$AudioListAdapter$AudioClickListener clickListener;

    PrivateChatActivity$AudioListAdapter$AudioClickListener$AudioErrorListener(
            PrivateChatActivity$AudioListAdapter$AudioClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Puts the idle icon back. Returning true tells MediaPlayer the error is handled, so
     * onCompletion is not also called.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        this.clickListener.holder.idleIcon.setVisibility(View.VISIBLE);
        this.clickListener.holder.playingIcon.setVisibility(View.GONE);
        return true;
    }
}
