package com.jalvitro.activity;

import android.media.MediaPlayer;
import android.view.View;

class PrivateChatActivity$ChatAdapter$VideoClickListener$VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    final PrivateChatActivity$ChatAdapter$VideoClickListener clickListener;

    PrivateChatActivity$ChatAdapter$VideoClickListener$VideoPreparedListener(
            PrivateChatActivity$ChatAdapter$VideoClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * On prepare, shows the playing icon and hands it to updateCancelIcon. The voice listener
     * calls updateErrorIcon here instead.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        this.clickListener.idleIcon.setVisibility(View.GONE);
        this.clickListener.playingIcon.setVisibility(View.VISIBLE);
        PrivateChatActivity.updateCancelIcon(this.clickListener.adapter.activity, this.clickListener.playingIcon);
    }
}
