/*
 * When a student audio finishes, shows the row's audio icon again and hides the animated icon;
 * unlike the class list, no selection flags are changed.
 */
package com.jalvitro.activity;

import android.media.MediaPlayer;
import android.view.View;

class StudentAudioCompletionListener implements MediaPlayer.OnCompletionListener {
    final StudentAudioClickListener clickListener;

    StudentAudioCompletionListener(StudentAudioClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        clickListener.holder.audioIcon.setVisibility(View.VISIBLE);
        clickListener.holder.animIcon.setVisibility(View.GONE);
    }
}
