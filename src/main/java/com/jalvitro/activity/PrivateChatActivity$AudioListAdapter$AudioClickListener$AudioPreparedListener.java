package com.jalvitro.activity;

import android.media.MediaPlayer;
import android.view.View;

class PrivateChatActivity$AudioListAdapter$AudioClickListener$AudioPreparedListener implements MediaPlayer.OnPreparedListener {
    final PrivateChatActivity$AudioListAdapter$AudioClickListener clickListener;

    PrivateChatActivity$AudioListAdapter$AudioClickListener$AudioPreparedListener(
            PrivateChatActivity$AudioListAdapter$AudioClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Called once the player is prepared. It hides the idle icon and shows the playing icon before
     * the animation starts on that icon.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        this.clickListener.holder.idleIcon.setVisibility(View.GONE);
        this.clickListener.holder.playingIcon.setVisibility(View.VISIBLE);
        // A direction of 0 starts the left animation. Every other value starts the right one.
        if (PrivateChatActivity.AudioListAdapter.getDirection(this.clickListener.adapter) == 0) {
            PrivateChatActivity.startLeftVoiceAnim(this.clickListener.adapter.activity, this.clickListener.holder.playingIcon);
        } else {
            PrivateChatActivity.startRightVoiceAnim(this.clickListener.adapter.activity, this.clickListener.holder.playingIcon);
        }
    }
}
