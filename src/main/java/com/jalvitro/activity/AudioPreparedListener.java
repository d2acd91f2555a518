/*
 * Once the clip is ready, swaps the row's play icon for its animation view and starts one of two
 * animations on it, chosen by the adapter's style.
 */
package com.jalvitro.activity;

import android.media.MediaPlayer;
import android.view.View;

/** Called when audio playback is prepared */
class AudioPreparedListener implements MediaPlayer.OnPreparedListener {
    final AudioPlayClickListener activity;

    AudioPreparedListener(AudioPlayClickListener activity) {
        this.activity = activity;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        activity.holder.playIcon.setVisibility(View.GONE);
        activity.holder.animIcon.setVisibility(View.VISIBLE);
        // Style 0 uses the speech animation, and any other style value uses the audio-play
        // animation; both are started through the hosting activity.
        if (PrivateChatBetweenTeachersActivity.AudioAdapter.getStyle(activity.adapter) == 0) {
            PrivateChatBetweenTeachersActivity.forwardStartSpeechAnimation(activity.adapter.activity, activity.holder.animIcon);
        } else {
            PrivateChatBetweenTeachersActivity.forwardStartAudioPlayAnimation(activity.adapter.activity, activity.holder.animIcon);
        }
    }
}
