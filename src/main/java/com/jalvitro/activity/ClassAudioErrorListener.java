/*
 * On a playback error for a class audio, shows that row's play icon again and hides its stop icon.
 */
package com.jalvitro.activity;

import android.media.MediaPlayer;
import android.view.View;

class ClassAudioErrorListener implements MediaPlayer.OnErrorListener {
    final ClassAudioClickListener clickListener;

    ClassAudioErrorListener(ClassAudioClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        clickListener.holder.playIcon.setVisibility(View.VISIBLE);
        clickListener.holder.stopIcon.setVisibility(View.GONE);
        // Returning true tells MediaPlayer the error is handled, so the completion listener and
        // its next-item selection do not run.
        return true;
    }
}
