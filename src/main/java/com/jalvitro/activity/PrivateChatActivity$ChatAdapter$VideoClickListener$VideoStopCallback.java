package com.jalvitro.activity;

import android.view.View;

import com.jalvitro.utils.VoiceManager;

class PrivateChatActivity$ChatAdapter$VideoClickListener$VideoStopCallback implements VoiceManager.StopCallback {
    final PrivateChatActivity$ChatAdapter$VideoClickListener clickListener;

    PrivateChatActivity$ChatAdapter$VideoClickListener$VideoStopCallback(
            PrivateChatActivity$ChatAdapter$VideoClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * A stop from VoiceManager resets the same icon pair that error and completion reset.
     */
    @Override
    public void onStop() {
        this.clickListener.idleIcon.setVisibility(View.VISIBLE);
        this.clickListener.playingIcon.setVisibility(View.GONE);
    }
}
