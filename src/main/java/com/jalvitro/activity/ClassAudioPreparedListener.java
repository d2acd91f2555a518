/*
 * Once a class audio is ready to play, swaps the row's play icon for the stop icon and starts the
 * playback animation through the activity.
 */
package com.jalvitro.activity;

import android.media.MediaPlayer;
import android.view.View;

class ClassAudioPreparedListener implements MediaPlayer.OnPreparedListener {
    final ClassAudioClickListener clickListener;

    ClassAudioPreparedListener(ClassAudioClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        clickListener.holder.playIcon.setVisibility(View.GONE);
        clickListener.holder.stopIcon.setVisibility(View.VISIBLE);
        // The animation runs on the stop icon that the step above has just made visible.
        RecoderClassActivity.callPlayAudioAnimation(
                clickListener.adapter.recordAdapter.activity,
                clickListener.holder.stopIcon);
    }
}
