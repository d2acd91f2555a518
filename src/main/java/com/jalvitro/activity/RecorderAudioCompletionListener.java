package com.jalvitro.activity;

import android.media.MediaPlayer;
import android.view.View;

// 播放结束监听
class RecorderAudioCompletionListener implements MediaPlayer.OnCompletionListener {
    final RecorderAudioClickListener listener;

    RecorderAudioCompletionListener(RecorderAudioClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Restores the idle icons, then clears every selection so at most one item stays selected.
        this.listener.holder.thumbIcon.setVisibility(View.VISIBLE);
        this.listener.holder.playingIcon.setVisibility(View.GONE);
        for (int i = 0; i < RecoderAllActivity.RecordAdapter.AudioListAdapter.getAudioList(this.listener.adapter).size(); i++) {
            RecoderAllActivity.RecordAdapter.AudioListAdapter.getAudioList(this.listener.adapter).get(i).isSelected = false;
        }
        // Selects the next clip and refreshes the list. For example, with 3 clips, finishing
        // position 1 selects 2, while finishing 2 selects nothing and skips the refresh.
        if (this.listener.position < RecoderAllActivity.RecordAdapter.AudioListAdapter.getAudioList(this.listener.adapter).size() - 1) {
            RecoderAllActivity.RecordAdapter.AudioListAdapter.getAudioList(this.listener.adapter).get(this.listener.position + 1).isSelected = true;
            this.listener.adapter.notifyDataSetChanged();
        }
    }
}
