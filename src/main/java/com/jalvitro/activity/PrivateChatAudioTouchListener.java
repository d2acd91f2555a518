/*
 * Starts playback of one audio clip in the private chat list when its row is released. A new Timer
 * is created for each tap and shared by the prepared, error and completion listeners. The speaking
 * animation started on that Timer is then stopped by whichever listener ends playback.
 */
package com.jalvitro.activity;

import android.view.MotionEvent;
import android.view.View;

import com.jalvitro.utils.VoiceManager;

import java.util.Timer;

class PrivateChatAudioTouchListener implements View.OnTouchListener {
    final CreatePrivateChatActivity.AudioListAdapter adapter;
    final int position;
    final CreatePrivateChatActivity.AudioListAdapter.AudioViewHolder holder;

    PrivateChatAudioTouchListener(CreatePrivateChatActivity.AudioListAdapter adapter, int position, CreatePrivateChatActivity.AudioListAdapter.AudioViewHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Every event is consumed so the view keeps receiving the gesture, but only ACTION_UP
        // starts playback.
        if (motionEvent.getActionMasked() != MotionEvent.ACTION_UP) {
            return true;
        }
        final Timer timer = new Timer();
        // performClick keeps the standard click handling, such as accessibility events, that a
        // consuming touch listener would otherwise bypass.
        view.performClick();
        VoiceManager.getInstance(this.adapter.activity.getApplicationContext()).play(this.adapter.activity.getApplicationContext(), CreatePrivateChatActivity.getAudioFiles(this.adapter.activity).get(this.position).urlHttp,
                new PrivateChatPlayPreparedListener(this, timer), new PrivateChatPlayErrorListener(this, timer), new PrivateChatPlayCompletionListener(this, timer), null);
        return true;
    }
}
