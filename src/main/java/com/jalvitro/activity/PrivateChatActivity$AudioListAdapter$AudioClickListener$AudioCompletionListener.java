package com.jalvitro.activity;

import android.media.MediaPlayer;
import android.view.View;

import com.jalvitro.bean.AudioFile;

class PrivateChatActivity$AudioListAdapter$AudioClickListener$AudioCompletionListener implements MediaPlayer.OnCompletionListener {
    final PrivateChatActivity$AudioListAdapter$AudioClickListener clickListener;

    PrivateChatActivity$AudioListAdapter$AudioClickListener$AudioCompletionListener(
            PrivateChatActivity$AudioListAdapter$AudioClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Restores the idle icon, clears isSelected on every audio, then selects the audio after this
     * position if there is one.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        int i;
        this.clickListener.holder.idleIcon.setVisibility(View.VISIBLE);
        this.clickListener.holder.playingIcon.setVisibility(View.GONE);
        for (i = 0; i < PrivateChatActivity.AudioListAdapter.getAudios(this.clickListener.adapter).size(); i++) {
            ((AudioFile) PrivateChatActivity.AudioListAdapter.getAudios(this.clickListener.adapter).get(i)).isSelected = false;
        }
        // Select the next audio in the list once this one has finished
        if (this.clickListener.position < PrivateChatActivity.AudioListAdapter.getAudios(this.clickListener.adapter).size() - 1) {
            ((AudioFile) PrivateChatActivity.AudioListAdapter.getAudios(this.clickListener.adapter).get(this.clickListener.position + 1)).isSelected = true;
            // Refreshes only when a next audio was selected. After the last item, the cleared
            // flags show only on a later refresh.
            this.clickListener.adapter.notifyDataSetChanged();
        }
    }
}
