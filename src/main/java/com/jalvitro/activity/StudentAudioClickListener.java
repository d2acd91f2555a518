/*
 * Starts playback of one audio in the student record list when its row is clicked. The player gets
 * four callbacks that each hold this listener, so they can reach the same row's holder, adapter
 * and position when playback is prepared, fails, completes or is stopped.
 */
package com.jalvitro.activity;

import android.view.View;

import com.jalvitro.bean.AudioFile;
import com.jalvitro.utils.VoiceManager;

class StudentAudioClickListener implements View.OnClickListener {
    final RecoderStudentActivity.RecordAdapter.AudioAdapter adapter;
    final int position;
    final RecoderStudentActivity.RecordAdapter.AudioAdapter.AudioViewHolder holder;

    StudentAudioClickListener(RecoderStudentActivity.RecordAdapter.AudioAdapter adapter, int position, RecoderStudentActivity.RecordAdapter.AudioAdapter.AudioViewHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // The URL is looked up by the captured position at click time, so that position must still
        // index the adapter's audio list; the application context is passed rather than the
        // activity.
        VoiceManager.getInstance(adapter.recordAdapter.activity.getApplicationContext()).play(adapter.recordAdapter.activity.getApplicationContext(), ((AudioFile) RecoderStudentActivity.RecordAdapter.AudioAdapter.getAudios(adapter).get(position)).urlHttp, new StudentAudioPreparedListener(this), new StudentAudioErrorListener(this), new StudentAudioCompletionListener(this), new StudentAudioResetCallback(this));
    }
}
