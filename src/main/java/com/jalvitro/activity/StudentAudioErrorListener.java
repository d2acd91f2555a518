/*
 * On a playback error for a student audio, shows that row's audio icon again and hides its
 * animated icon.
 */
package com.jalvitro.activity;

import android.media.MediaPlayer;
import android.view.View;

class StudentAudioErrorListener implements MediaPlayer.OnErrorListener {
    final StudentAudioClickListener clickListener;

    StudentAudioErrorListener(StudentAudioClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        clickListener.holder.audioIcon.setVisibility(View.VISIBLE);
        clickListener.holder.animIcon.setVisibility(View.GONE);
        // Returning true tells MediaPlayer the error is handled, so the completion listener is not
        // called as well.
        return true;
    }
}
