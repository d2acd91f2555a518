package com.jalvitro.activity;

import android.media.MediaPlayer;
import android.view.View;

// 添加语音监听（播放）
class RecorderAudioPreparedListener implements MediaPlayer.OnPreparedListener {
    final RecorderAudioClickListener listener;

    RecorderAudioPreparedListener(RecorderAudioClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Once playback is prepared, the thumb icon is hidden and the playing icon shown. The
        // playing icon is then passed to RecoderAllActivity.showImageView.
        this.listener.holder.thumbIcon.setVisibility(View.GONE);
        this.listener.holder.playingIcon.setVisibility(View.VISIBLE);
        RecoderAllActivity.showImageView(this.listener.adapter.recordAdapter.activity, this.listener.holder.playingIcon);
    }
}
