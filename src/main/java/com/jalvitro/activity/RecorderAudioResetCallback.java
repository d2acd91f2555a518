package com.jalvitro.activity;

import android.view.View;

import com.jalvitro.utils.VoiceManager;

class RecorderAudioResetCallback implements VoiceManager.StopCallback {
    final RecorderAudioClickListener listener;

    RecorderAudioResetCallback(RecorderAudioClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStop() {
        // Stop callback: puts the thumb icon back and hides the playing icon.
        this.listener.holder.thumbIcon.setVisibility(View.VISIBLE);
        this.listener.holder.playingIcon.setVisibility(View.GONE);
    }
}
