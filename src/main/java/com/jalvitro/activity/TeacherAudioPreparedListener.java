package com.jalvitro.activity;

import android.media.MediaPlayer;

// prepared
class TeacherAudioPreparedListener implements MediaPlayer.OnPreparedListener {
    final TeacherAudioClickListener listener;

    TeacherAudioPreparedListener(TeacherAudioClickListener listener) {
        this.listener = listener;
    }

    /**
     * Once the audio is prepared, 8 hides the thumb icon and 0 shows the playing icon. Only then
     * is the icon passed to forwardStartSelfVoiceAnimation.
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        this.listener.audioThumpImageView.setVisibility(8);
        this.listener.audioPlayingCtro.setVisibility(0);
        PrivateChatBetweenTeachersActivity.forwardStartSelfVoiceAnimation(this.listener.adapter.activity, this.listener.audioPlayingCtro);
    }
}
