/*
 * Starts playback of one audio clip in the record screen's list when its row is released. A new
 * Timer is created for each tap and shared by the prepared, error and completion listeners, so
 * whichever listener ends playback can stop the wave animation.
 */
package com.jalvitro.activity;

import android.view.MotionEvent;
import android.view.View;

import com.jalvitro.utils.VoiceManager;

import java.util.Timer;

class RecoderAudioTouchListener implements View.OnTouchListener {
    final CreateRecoderActivity.AudioAdapter adapter;
    final int position;
    final CreateRecoderActivity.AudioAdapter.AudioViewHolder holder;

    RecoderAudioTouchListener(CreateRecoderActivity.AudioAdapter adapter, int position, CreateRecoderActivity.AudioAdapter.AudioViewHolder holder) {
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
        VoiceManager.getInstance(this.adapter.activity.getApplicationContext()).play(this.adapter.activity.getApplicationContext(), CreateRecoderActivity.getAudioFiles(this.adapter.activity).get(this.position).urlHttp,
                new RecoderPlayPreparedListener(this, timer), new RecoderPlayErrorListener(this, timer), new RecoderPlayCompletionListener(this, timer), null);
        return true;
    }
}
