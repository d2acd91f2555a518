package com.jalvitro.activity;

import android.view.View;

import com.jalvitro.utils.VoiceManager;

class PrivateChatActivity$ChatAdapter$VoiceClickListener$VoiceStopCallback implements VoiceManager.StopCallback {
    final PrivateChatActivity$ChatAdapter$VoiceClickListener clickListener;

    PrivateChatActivity$ChatAdapter$VoiceClickListener$VoiceStopCallback(
            PrivateChatActivity$ChatAdapter$VoiceClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * A stop from VoiceManager gives the same idle state as error and completion.
     */
    @Override
    public void onStop() {
        this.clickListener.idleIcon.setVisibility(View.VISIBLE);
        this.clickListener.playingIcon.setVisibility(View.GONE);
    }
}
