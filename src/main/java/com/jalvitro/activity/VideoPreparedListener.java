/*
 * Once the MediaPlayer is prepared, swaps the owner's audioThumpImageView for audioPlayingCtro and
 * asks the activity to start the voice animation on that view.
 */
package com.jalvitro.activity;

import android.media.MediaPlayer;
import android.view.View;

/** Called when playback is prepared */
class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    final TeacherAudioToggleListener owner;

    VideoPreparedListener(TeacherAudioToggleListener owner) {
        this.owner = owner;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        owner.audioThumpImageView.setVisibility(View.GONE);
        owner.audioPlayingCtro.setVisibility(View.VISIBLE);
        PrivateChatBetweenTeachersActivity.forwardStartOtherVoiceAnimation(owner.adapter.activity, owner.audioPlayingCtro);
    }
}
