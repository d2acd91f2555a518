/*
 * Whether the current player view is inline or full screen.
 */
package com.jalvitro.videoplayer;

public enum ScreenModel {
    MODEL_NORMAL,
    MODEL_FULL
}
