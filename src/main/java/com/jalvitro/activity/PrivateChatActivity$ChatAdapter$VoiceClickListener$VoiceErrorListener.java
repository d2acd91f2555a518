package com.jalvitro.activity;

import android.media.MediaPlayer;
import android.view.View;

class PrivateChatActivity$ChatAdapter$VoiceClickListener$VoiceErrorListener implements MediaPlayer.OnErrorListener {
    final PrivateChatActivity$ChatAdapter$VoiceClickListener clickListener;

    PrivateChatActivity$ChatAdapter$VoiceClickListener$VoiceErrorListener(
            PrivateChatActivity$ChatAdapter$VoiceClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Shows the idle icon again. Returning true keeps MediaPlayer from also calling onCompletion.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        this.clickListener.idleIcon.setVisibility(View.VISIBLE);
        this.clickListener.playingIcon.setVisibility(View.GONE);
        return true;
    }
}
