package com.jalvitro.activity;

import android.view.MotionEvent;
import android.view.View;

import com.jalvitro.bean.AudioFile;
import com.jalvitro.utils.VoiceManager;

import java.util.Timer;

/**
 * Any touch event on the row, not only a tap, starts playback of that row's clip. It returns true,
 * consuming the event.
 */
class AudioTouchListener implements View.OnTouchListener {
    final CreateHomeworkActivity.AudioListAdapter adapter;
    final int position;
    final CreateHomeworkActivity.AudioListAdapter.AudioViewHolder holder;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // One new Timer per touch is shared by all three callbacks, so completion or error cancels
        // the timer that prepare started.
        Timer timer = new Timer();
        v.performClick();
        VoiceManager.getInstance(adapter.activity.getApplicationContext()).playVoice(adapter.activity.getApplicationContext(), ((AudioFile) CreateHomeworkActivity.getAudioList(adapter.activity).get(position)).urlHttp, new AudioPreparedListener(this, timer),
                new AudioErrorListener(this, timer), new AudioCompletionListener(this, timer), null);
        return true;
    }

    AudioTouchListener(CreateHomeworkActivity.AudioListAdapter audiolistadapter, int i, CreateHomeworkActivity.AudioListAdapter.AudioViewHolder audioviewholder) {
        this.adapter = audiolistadapter;
        position = i;
        holder = audioviewholder;
    }
}
