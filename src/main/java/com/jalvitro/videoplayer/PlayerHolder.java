/*
 * Keeps one process-wide holder of video player views: a lazily built default player and an
 * optional override that, when set, takes precedence. createPlayer has to run before the default
 * is non-null. setOverridePlayer replaces the override and the recorded screen mode together, so
 * passing a null player falls back to the default.
 */
package com.jalvitro.videoplayer;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * 功能描述:视频播放器管理类
 */
public class PlayerHolder {
    public MyVideoPlayer playerView;
    public static final int VIEW_ID = 13579;
    private MyVideoPlayer defaultPlayer; // 公共播放器播放实例
    private MyVideoPlayer overridePlayer; // 特殊页面播放实例，优先级高于公共播放器
    private ScreenModel screenModel = ScreenModel.MODEL_NORMAL; // 屏幕播放模式，默认为正常模式。

    private PlayerHolder() {

    }

    private static final PlayerHolder INSTANCE = new PlayerHolder();

    public static PlayerHolder getInstance() {
        return INSTANCE;
    }

    public ScreenModel getScreenModel() {
        return screenModel;
    }

    /**
     * Gives the override whenever it is non-null, otherwise the default, which stays null until
     * createPlayer has run.
     */
    public MyVideoPlayer getCurrentPlayer() {
        return overridePlayer == null ? defaultPlayer : overridePlayer;
    }

    /**
     * The view is built only on the first call and sized to fill a FrameLayout parent; later calls
     * ignore the context and return the same instance.
     */
    public MyVideoPlayer createPlayer(Context context) {
        if (defaultPlayer == null) {
            defaultPlayer = new MyVideoPlayer(context);
            defaultPlayer.setId(VIEW_ID);
            defaultPlayer.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            defaultPlayer.setRemoveAble(false);
            defaultPlayer.setScreenModelIcon(ScreenModel.MODEL_FULL);
            defaultPlayer.setInitialized(true);
        }
        return defaultPlayer;
    }

    public void setOverridePlayer(MyVideoPlayer player, ScreenModel screenModel) {
        this.overridePlayer = player;
        this.screenModel = screenModel;
    }
}
