package com.jalvitro.activity;

import android.media.MediaPlayer;
import android.view.View;

class PrivateChatActivity$ChatAdapter$VoiceClickListener$VoiceCompletionListener implements MediaPlayer.OnCompletionListener {
    final PrivateChatActivity$ChatAdapter$VoiceClickListener clickListener;

    PrivateChatActivity$ChatAdapter$VoiceClickListener$VoiceCompletionListener(
            PrivateChatActivity$ChatAdapter$VoiceClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Playback finished, so only the two icons are reset.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        this.clickListener.idleIcon.setVisibility(View.VISIBLE);
        this.clickListener.playingIcon.setVisibility(View.GONE);
    }
}
