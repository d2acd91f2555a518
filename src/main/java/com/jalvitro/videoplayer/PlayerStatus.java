/*
 * Playback states shared by all player views; reset and removal set STANDBY.
 */
package com.jalvitro.videoplayer;

public enum PlayerStatus {
    /**播放器未被打开 未初始化时*/
    STATUS_STANDBY,
    STATUS_PLAYING,
    STATUS_PAUSE,
    STATUS_COMPLETE
}
