/*
 * Starts playing a chat message's first audio attachment when its row is clicked, using the shared
 * VoiceManager. The four listeners it builds each receive this instance, so they can switch the
 * row's thumb and playing icons as playback is prepared, fails, completes or is stopped.
 */
package com.jalvitro.activity;

import android.view.View;
import android.widget.ImageView;

import com.jalvitro.utils.VoiceManager;

// audio play
class TeacherAudioClickListener implements View.OnClickListener {
    final PrivateChatBetweenTeachersActivity.ChatAdapter adapter;
    final ImageView audioPlayingCtro;
    final ImageView audioThumpImageView;
    final int position;

    TeacherAudioClickListener(PrivateChatBetweenTeachersActivity.ChatAdapter adapter, int position, ImageView thumbView, ImageView playingView) {
        this.adapter = adapter;
        this.position = position;
        this.audioThumpImageView = thumbView;
        this.audioPlayingCtro = playingView;
    }

    @Override
    public void onClick(View view) {
        // The message is read from the activity's list by position at click time, and only index 0
        // of noteAudioUrl is played.
        VoiceManager.getInstance(this.adapter.activity.getApplicationContext()).play(this.adapter.activity.getApplicationContext(), PrivateChatBetweenTeachersActivity.getChatMessages(this.adapter.activity).get(this.position).noteAnnexList.noteAudioUrl.get(0).urlHttp, new TeacherAudioPreparedListener(this), new TeacherAudioErrorListener(this), new TeacherAudioCompletionListener(this), new TeacherAudioPlayResetCallback(this));
    }
}
