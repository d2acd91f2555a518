/*
 * On a MediaPlayer error, shows audioThumpImageView and hides audioPlayingCtro. Returning true
 * marks the error as handled.
 */
package com.jalvitro.activity;

import android.media.MediaPlayer;
import android.view.View;

/** Called on playback error */
class VideoErrorListener implements MediaPlayer.OnErrorListener {
    final TeacherAudioToggleListener owner;

    VideoErrorListener(TeacherAudioToggleListener owner) {
        this.owner = owner;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        owner.audioThumpImageView.setVisibility(View.VISIBLE);
        owner.audioPlayingCtro.setVisibility(View.GONE);
        return true;
    }
}
