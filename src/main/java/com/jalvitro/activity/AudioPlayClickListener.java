/*
 * Starts playback of one audio attachment when its play icon is tapped. It passes the HTTP URL of
 * the list item to the VoiceManager singleton, along with four listeners. Each listener receives
 * this object, so it can reach the row's holder and the adapter's activity when the player reports
 * back.
 */
package com.jalvitro.activity;

import android.view.View;

import com.jalvitro.bean.AudioFile;
import com.jalvitro.utils.VoiceManager;

/** Click listener for audio play icon */
class AudioPlayClickListener implements View.OnClickListener {
    /**
     * Index into the adapter's audio list, fixed when the row is bound; the click looks the item
     * up again by this index, so it must still be in range then.
     */
    final int position;
    final PrivateChatBetweenTeachersActivity.AudioAdapter.AudioHolder holder;
    final PrivateChatBetweenTeachersActivity.AudioAdapter adapter;

    AudioPlayClickListener(PrivateChatBetweenTeachersActivity.AudioAdapter adapter, int position,
                           PrivateChatBetweenTeachersActivity.AudioAdapter.AudioHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        VoiceManager.getInstance(adapter.activity.getApplicationContext()).play(
                adapter.activity.getApplicationContext(),
                ((AudioFile) PrivateChatBetweenTeachersActivity.AudioAdapter.getAudioList(adapter).get(position)).urlHttp,
                new AudioPreparedListener(this), new AudioErrorListener(this),
                new AudioCompletionListener(this), new AudioPlaybackStopCallback(this));
    }
}
