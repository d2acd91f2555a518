/*
 * Once a student audio is ready to play, swaps the row's audio icon for the animated icon and
 * starts the animation through the activity.
 */
package com.jalvitro.activity;

import android.media.MediaPlayer;
import android.view.View;

class StudentAudioPreparedListener implements MediaPlayer.OnPreparedListener {
    final StudentAudioClickListener clickListener;

    StudentAudioPreparedListener(StudentAudioClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        clickListener.holder.audioIcon.setVisibility(View.GONE);
        clickListener.holder.animIcon.setVisibility(View.VISIBLE);
        // The animation runs on the animated icon that the step above has just made visible.
        RecoderStudentActivity.startAudioAnimationFrom(clickListener.adapter.recordAdapter.activity, clickListener.holder.animIcon);
    }
}
