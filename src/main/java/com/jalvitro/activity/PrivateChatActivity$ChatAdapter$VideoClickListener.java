package com.jalvitro.activity;

import android.view.View;
import android.widget.ImageView;

import com.jalvitro.bean.PrivateChat;
import com.jalvitro.utils.VoiceManager;

/**
 * Click handler for one chat row. It plays the message's first noteAudioUrl entry through
 * VoiceManager, and its callbacks toggle the two icons passed in.
 */
class PrivateChatActivity$ChatAdapter$VideoClickListener implements View.OnClickListener {
    final ImageView idleIcon;
    final ImageView playingIcon;
    final PrivateChatActivity.ChatAdapter adapter;
    final int position;

    PrivateChatActivity$ChatAdapter$VideoClickListener(
            PrivateChatActivity.ChatAdapter chatAdapter, int position, ImageView idleIcon, ImageView playingIcon) {
        this.adapter = chatAdapter;
        this.position = position;
        this.idleIcon = idleIcon;
        this.playingIcon = playingIcon;
    }

    @Override
    public void onClick(View v) {
        // The message at position must have noteAnnexList set and at least one noteAudioUrl entry,
        // or get(0) throws. The lookup happens at click time.
        VoiceManager.getInstance(this.adapter.activity.getApplicationContext()).playAudio(this.adapter.activity.getApplicationContext(), ((PrivateChat) PrivateChatActivity.getChatMessages(this.adapter.activity).get(this.position)).noteAnnexList.noteAudioUrl.get(0).urlHttp, new PrivateChatActivity$ChatAdapter$VideoClickListener$VideoPreparedListener(this), new PrivateChatActivity$ChatAdapter$VideoClickListener$VideoErrorListener(this), new PrivateChatActivity$ChatAdapter$VideoClickListener$VideoCompletionListener(this), new PrivateChatActivity$ChatAdapter$VideoClickListener$VideoStopCallback(this));
    }
}
