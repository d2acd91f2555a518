package com.jalvitro.activity;

import android.media.MediaPlayer;
import android.view.View;

class PrivateChatActivity$ChatAdapter$VoiceClickListener$VoicePreparedListener implements MediaPlayer.OnPreparedListener {
    final PrivateChatActivity$ChatAdapter$VoiceClickListener clickListener;

    PrivateChatActivity$ChatAdapter$VoiceClickListener$VoicePreparedListener(
            PrivateChatActivity$ChatAdapter$VoiceClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * On prepare, shows the playing icon and passes it to updateErrorIcon. The video listener
     * calls updateCancelIcon here instead.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        this.clickListener.idleIcon.setVisibility(View.GONE);
        this.clickListener.playingIcon.setVisibility(View.VISIBLE);
        PrivateChatActivity.updateErrorIcon(this.clickListener.adapter.activity, this.clickListener.playingIcon);
    }
}
