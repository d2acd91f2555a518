package com.jalvitro.activity;

import android.media.MediaPlayer;
import android.view.View;

// prepared
class TeacherAudioPreparedListener implements MediaPlayer.OnPreparedListener {
    final TeacherAudioClickListener listener;

    TeacherAudioPreparedListener(TeacherAudioClickListener listener) {
        this.listener = listener;
    }

    /**
     * Once the audio is prepared, GONE hides the thumb icon and VISIBLE shows the playing icon. Only then
     * is the icon passed to forwardStartSelfVoiceAnimation.
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        this.listener.audioThumpImageView.setVisibility(View.GONE);
        this.listener.audioPlayingCtro.setVisibility(View.VISIBLE);
        PrivateChatBetweenTeachersActivity.forwardStartSelfVoiceAnimation(this.listener.adapter.activity, this.listener.audioPlayingCtro);
    }
}
