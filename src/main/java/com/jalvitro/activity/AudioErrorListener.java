/*
 * Restores the play icon and hides the playing animation when MediaPlayer reports an error.
 */
package com.jalvitro.activity;

import android.media.MediaPlayer;
import android.view.View;

/** Called on audio playback error */
class AudioErrorListener implements MediaPlayer.OnErrorListener {
    final AudioPlayClickListener activity;

    AudioErrorListener(AudioPlayClickListener activity) {
        this.activity = activity;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        activity.holder.playIcon.setVisibility(View.VISIBLE);
        activity.holder.animIcon.setVisibility(View.GONE);
        // Returning true marks the error as handled, so MediaPlayer does not go on to call its
        // completion listener.
        return true;
    }
}
