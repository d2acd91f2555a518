/*
 * Reuses the parent tutorial screen and changes only two things: the picture in iv_pic and the
 * clip the player is built from.
 */
package com.jalvitro.activity;

import android.media.MediaPlayer;
import android.widget.ImageView;

import com.jalvitro.R;

/**
 * 转移班级教程: the modify-class-name tutorial's screen with its own clip and picture.
 */
public class VideoActivityTransferClass extends VideoActivityModifyClassName {

    @Override
    public void initViews() {
        super.initViews();
        ((ImageView) findViewById(R.id.iv_pic)).setImageResource(R.drawable.icon_transfer_class);
    }

    @Override
    MediaPlayer createPlayer(int res) {
        // The res argument is ignored, so this screen's own clip is always the one passed up.
        return super.createPlayer(R.raw.transfer_class);
    }
}
