package com.jalvitro.activity;

import android.media.MediaPlayer;
import android.view.View;

class PrivateChatActivity$ChatAdapter$VideoClickListener$VideoCompletionListener implements MediaPlayer.OnCompletionListener {
    final PrivateChatActivity$ChatAdapter$VideoClickListener clickListener;

    PrivateChatActivity$ChatAdapter$VideoClickListener$VideoCompletionListener(
            PrivateChatActivity$ChatAdapter$VideoClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Playback finished, so the idle icon is shown again. Unlike the audio list, this does not
     * select a next item.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        this.clickListener.idleIcon.setVisibility(View.VISIBLE);
        this.clickListener.playingIcon.setVisibility(View.GONE);
    }
}
