/*
 * When a clicked class audio finishes, puts that row's icons back in the idle state, clears the
 * selection flag on every audio in the adapter's list and marks the following audio as selected.
 */
package com.jalvitro.activity;

import android.media.MediaPlayer;
import android.view.View;

import com.jalvitro.bean.AudioFile;

class ClassAudioCompletionListener implements MediaPlayer.OnCompletionListener {
    final ClassAudioClickListener clickListener;

    ClassAudioCompletionListener(ClassAudioClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        clickListener.holder.playIcon.setVisibility(View.VISIBLE);
        clickListener.holder.stopIcon.setVisibility(View.GONE);
        // All flags are cleared first, so at most one item is selected afterwards. Example: with
        // three audios, position 1 gives 1 < 2 and selects item 2; position 2 gives 2 < 2, so
        // nothing is selected and the adapter is not notified.
        for (int i = 0; i < RecoderClassActivity.RecordAdapter.AudioAdapter.getAudios(clickListener.adapter).size(); i++) {
            AudioFile audio = (AudioFile) RecoderClassActivity.RecordAdapter.AudioAdapter.getAudios(clickListener.adapter).get(i);
            audio.isSelected = false;
        }
        // Select the next audio in the list, if any
        if (clickListener.position < RecoderClassActivity.RecordAdapter.AudioAdapter.getAudios(clickListener.adapter).size() - 1) {
            ((AudioFile) RecoderClassActivity.RecordAdapter.AudioAdapter.getAudios(clickListener.adapter).get(clickListener.position + 1)).isSelected = true;
            // Rebinds the rows so the new selection shows.
            clickListener.adapter.notifyDataSetChanged();
        }
    }
}
