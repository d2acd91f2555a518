/*
 * Resets a row's audio icons when playback fails, showing the thumb icon again and hiding the
 * playing icon.
 */
package com.jalvitro.activity;

import android.media.MediaPlayer;
import android.view.View;

// error
class TeacherAudioErrorListener implements MediaPlayer.OnErrorListener {
    final TeacherAudioClickListener listener;

    TeacherAudioErrorListener(TeacherAudioClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        this.listener.audioThumpImageView.setVisibility(View.VISIBLE);
        this.listener.audioPlayingCtro.setVisibility(View.GONE);
        // Returning true tells MediaPlayer the error was handled, so its completion listener is
        // not called afterwards.
        return true;
    }
}
