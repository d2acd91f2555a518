package com.jalvitro.activity;

import android.view.View;

import com.jalvitro.utils.VoiceManager;

// onClick 播放音频
class RecorderAudioClickListener implements View.OnClickListener {
    /**
     * Click handler for one recorded clip. The holder gives the callbacks the row's icons, and
     * position lets completion move on to the next clip.
     */
    final RecoderAllActivity.RecordAdapter.AudioListAdapter adapter;
    final RecoderAllActivity.RecordAdapter.AudioListAdapter.AudioItemHolder holder;
    final int position;

    RecorderAudioClickListener(RecoderAllActivity.RecordAdapter.AudioListAdapter adapter, int position, RecoderAllActivity.RecordAdapter.AudioListAdapter.AudioItemHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        // Plays the urlHttp of the clip at position in the current audio list. All four callbacks
        // receive this listener.
        VoiceManager.getInstance(this.adapter.recordAdapter.activity.getApplicationContext()).play(this.adapter.recordAdapter.activity.getApplicationContext(), RecoderAllActivity.RecordAdapter.AudioListAdapter.getAudioList(this.adapter).get(this.position).urlHttp, new RecorderAudioPreparedListener(this), new RecorderAudioErrorListener(this), new RecorderAudioCompletionListener(this), new RecorderAudioResetCallback(this));
    }
}
