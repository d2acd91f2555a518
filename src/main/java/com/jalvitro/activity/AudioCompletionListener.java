/*
 * Resets a voice item's row when its playback ends and moves the selection on to the following
 * item in the adapter's audio list, so the list can show which clip comes next.
 */
package com.jalvitro.activity;

import android.media.MediaPlayer;
import android.view.View;

import com.jalvitro.bean.AudioFile;

/** Called when audio playback completes */
class AudioCompletionListener implements MediaPlayer.OnCompletionListener {
    final AudioPlayClickListener activity;

    AudioCompletionListener(AudioPlayClickListener activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        activity.holder.playIcon.setVisibility(View.VISIBLE);
        activity.holder.animIcon.setVisibility(View.GONE);
        // Every item is deselected first. With a list of 3 and position 1, item 2 then becomes the
        // only selected one. Finishing item 2 leaves none selected and skips the refresh.
        for (int i = 0; i < PrivateChatBetweenTeachersActivity.AudioAdapter.getAudioList(activity.adapter).size(); i++) {
            ((AudioFile) PrivateChatBetweenTeachersActivity.AudioAdapter.getAudioList(activity.adapter)
                    .get(i)).isSelected = false;
        }
        if (activity.position < PrivateChatBetweenTeachersActivity.AudioAdapter.getAudioList(activity.adapter).size() - 1) {
            ((AudioFile) PrivateChatBetweenTeachersActivity.AudioAdapter.getAudioList(activity.adapter)
                    .get(activity.position + 1)).isSelected = true;
            activity.adapter.notifyDataSetChanged();
        }
    }
}
