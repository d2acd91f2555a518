package com.jalvitro.activity;

import android.view.View;
import android.widget.ImageView;

import com.jalvitro.bean.PrivateChat;
import com.jalvitro.utils.VoiceManager;

/**
 * Same flow as the video listener. It plays the message's first noteAudioUrl entry, and its
 * callbacks hold this row's icon pair.
 */
class PrivateChatActivity$ChatAdapter$VoiceClickListener implements View.OnClickListener {
    final ImageView idleIcon;
    final ImageView playingIcon;
    final PrivateChatActivity.ChatAdapter adapter;
    final int position;

    PrivateChatActivity$ChatAdapter$VoiceClickListener(
            PrivateChatActivity.ChatAdapter chatAdapter, int position, ImageView idleIcon, ImageView playingIcon) {
        this.adapter = chatAdapter;
        this.position = position;
        this.idleIcon = idleIcon;
        this.playingIcon = playingIcon;
    }

    @Override
    public void onClick(View v) {
        // Needs a non-empty noteAudioUrl list on the message at position, read at click time.
        // Otherwise get(0) throws.
        VoiceManager.getInstance(this.adapter.activity.getApplicationContext()).playAudio(this.adapter.activity.getApplicationContext(), ((PrivateChat) PrivateChatActivity.getChatMessages(this.adapter.activity).get(this.position)).noteAnnexList.noteAudioUrl.get(0).urlHttp, new PrivateChatActivity$ChatAdapter$VoiceClickListener$VoicePreparedListener(this), new PrivateChatActivity$ChatAdapter$VoiceClickListener$VoiceErrorListener(this), new PrivateChatActivity$ChatAdapter$VoiceClickListener$VoiceCompletionListener(this), new PrivateChatActivity$ChatAdapter$VoiceClickListener$VoiceStopCallback(this));
    }
}
