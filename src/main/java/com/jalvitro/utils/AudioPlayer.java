/*
 * A process-wide singleton that toggles one shared MediaPlayer between play, pause and resume.
 * getInstance must be called with a Context before play, because playInternal reads the static
 * AudioManager that getInstance sets. play branches on isPlaying and mPaused: a playing track is
 * paused, a paused track is resumed, and otherwise the player is reset and loaded from path. The
 * PlaybackListener is told onPlay or onPause before the player acts. stop clears mPaused, so the
 * next play reloads instead of resuming.
 */
package com.jalvitro.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * 音频播放管理
 */
public class AudioPlayer {

    public interface PlaybackListener {
        void onPlay();

        void onPause();
    }

    private static AudioPlayer instance = new AudioPlayer();

    // 播放类
    private MediaPlayer player = new MediaPlayer();
    private static AudioManager audioManager;
    /**
     * Set only after play has paused a playing track. play reads it to choose between resuming and
     * reloading.
     */
    public boolean mPaused = false;//暂停

    private AudioPlayer() {
    }

    /**
     * Only the first Context seen is used to fetch the AudioManager. Contexts passed in later are
     * ignored.
     */
    public static AudioPlayer getInstance(Context mContext) {
        // 管理音量大小
        if (null == audioManager) {
            audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        }
        return instance;
    }

    /**
     * 播放或暂停音频
     */
    public void play(final String path, final MediaPlayer.OnPreparedListener onPreparedListener,
                     final MediaPlayer.OnErrorListener onErrorListener,
                     final MediaPlayer.OnCompletionListener onCompletionListener,
                     final PlaybackListener listener) {
        try {
            // player is created with the instance and never reassigned, so in practice the branch
            // turns on isPlaying alone.
            if (null == player || !player.isPlaying()) {
                // A resume restarts the already loaded track and ignores the path argument.
                if (mPaused) {
                    // listener is dereferenced on every branch, including the catch, so it must be
                    // non-null.
                    listener.onPlay();
                    player.start();
                    mPaused = false;
                } else {
                    listener.onPlay();
                    playInternal(path, onPreparedListener, onErrorListener, onCompletionListener);
                    mPaused = false;
                }
            } else {
                listener.onPause();
                player.pause();
                mPaused = true;
            }
        } catch (Exception e) {
            listener.onPause();
            //出现未明异常，停止播放
            player.stop();
            mPaused = false;
            return;
        }
    }

    /**
     * 设置MediaPlayer播放的参数
     */
    private void playInternal(String path, MediaPlayer.OnPreparedListener onPreparedListener,
                              MediaPlayer.OnErrorListener onErrorListener,
                              MediaPlayer.OnCompletionListener onCompletionListener) {
        try {
            // 获取当前的音量
            int volumn = audioManager
                    .getStreamVolume(AudioManager.STREAM_MUSIC);
            // Writes back the music-stream volume it has just read, so the level stays the same.
            // Flags 0 means no volume UI is shown.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumn, 0);

            // reset returns the player to the idle state, which is required before setDataSource
            // can take a new path. prepare is synchronous and blocks until the source is ready.
            player.reset(); // Stops playback
            player.setDataSource(path);
            player.prepare(); // 在开始播放之前调用这个方法
            player.start();// 开始播放
            player.setOnPreparedListener(onPreparedListener);
            player.setOnErrorListener(onErrorListener);
            player.setOnCompletionListener(onCompletionListener);
        } catch (Exception e) {
            // Errors are only logged, so play() has already sent onPlay and cleared mPaused even
            // when loading fails.
            LogUtils.logInfo(getClass(), "播放录音-异常：" + e.getMessage());
        }
    }

    /**
     * 停止音频播放
     */
    public void stop() {
        // Cleared even if the player was only paused, in which case isPlaying is false and stop()
        // is skipped. The next play therefore reloads from path.
        mPaused = false;
        if (player != null && player.isPlaying()) {
            try {
                player.stop();
            } catch (Exception e) {
                LogUtils.logInfo(getClass(), "停止播放语音-异常：" + e.getMessage());
            }
        }
    }
}
