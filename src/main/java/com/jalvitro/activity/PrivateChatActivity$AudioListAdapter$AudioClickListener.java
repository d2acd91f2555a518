package com.jalvitro.activity;

import android.view.View;

import com.jalvitro.bean.AudioFile;
import com.jalvitro.utils.VoiceManager;

/**
 * Click handler for one row of the audio list. It plays the audio at the position fixed when the
 * listener was built, and its four callbacks only change this row's idle and playing icons.
 */
class PrivateChatActivity$AudioListAdapter$AudioClickListener implements View.OnClickListener {
    final PrivateChatActivity.AudioListAdapter.AudioItemHolder holder;
    final PrivateChatActivity.AudioListAdapter adapter;
    final int position;

    PrivateChatActivity$AudioListAdapter$AudioClickListener(
            PrivateChatActivity.AudioListAdapter audioListAdapter, int position, PrivateChatActivity.AudioListAdapter.AudioItemHolder holder) {
        this.adapter = audioListAdapter;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // The position is looked up in the adapter's audio list at click time, so it has to be a
        // valid index into that list.
        VoiceManager.getInstance(this.adapter.activity.getApplicationContext()).playAudio(this.adapter.activity.getApplicationContext(), ((AudioFile) PrivateChatActivity.AudioListAdapter.getAudios(this.adapter).get(this.position)).urlHttp, new PrivateChatActivity$AudioListAdapter$AudioClickListener$AudioPreparedListener(this), new PrivateChatActivity$AudioListAdapter$AudioClickListener$AudioErrorListener(this), new PrivateChatActivity$AudioListAdapter$AudioClickListener$AudioCompletionListener(this), new PrivateChatActivity$AudioListAdapter$AudioClickListener$AudioStopCallback(this));
    }
}
