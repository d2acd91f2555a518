package com.jalvitro.activity;

import android.view.View;

import com.jalvitro.utils.VoiceManager;

class PrivateChatActivity$AudioListAdapter$AudioClickListener$AudioStopCallback implements VoiceManager.StopCallback {
    final PrivateChatActivity$AudioListAdapter$AudioClickListener clickListener;

    PrivateChatActivity$AudioListAdapter$AudioClickListener$AudioStopCallback(
            PrivateChatActivity$AudioListAdapter$AudioClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Called by VoiceManager when playback is stopped. It gives the row the same idle state as
     * error and completion do.
     */
    @Override
    public void onStop() {
        this.clickListener.holder.idleIcon.setVisibility(View.VISIBLE);
        this.clickListener.holder.playingIcon.setVisibility(View.GONE);
    }
}
