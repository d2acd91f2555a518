/*
 * Wraps one shared MediaPlayer in a singleton that is also the player's listener for every event.
 * prepare resets the player, sets the source and listeners, and starts async preparation;
 * onPrepared then seeks to the saved position and reports position and duration. togglePlayPause
 * flips between playing and paused and notifies the status callback, while onCompletion rewinds to
 * zero. release frees the player and nulls the field, and the next prepare creates a new one.
 */
package com.jalvitro.videoplayer;

import android.graphics.Point;
import android.media.MediaPlayer;
import android.view.Surface;
import android.widget.SeekBar;

import app.media.BufferingListener;
import app.media.PlayerStatusListener;
import app.media.PreparedListener;
import com.jalvitro.utils.LogUtils;

public class VideoPlayerManager implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnBufferingUpdateListener {
	private MediaPlayer mediaPlayer;
	private static final VideoPlayerManager INSTANCE = new VideoPlayerManager();
	private PreparedListener preparedCallback;
	private PlayerStatusListener statusCallback;
	private BufferingListener bufferingCallback;
	/**
	 * Position in ms restored by onPrepared; togglePlayPause sets it on pause, and release and
	 * onCompletion clear it to 0.
	 */
	private int seekPosition;

	private VideoPlayerManager() {
		mediaPlayer = new MediaPlayer();
	}

	public static VideoPlayerManager getInstance() {
		return INSTANCE;
	}

	public int getCurrentPosition() {
		if (mediaPlayer != null) {
			return mediaPlayer.getCurrentPosition();
		}
		return 0;
	}

	public int getDuration() {
		if (mediaPlayer != null) {
			return mediaPlayer.getDuration();
		}
		return 0;
	}

	public Point getVideoSize() {
		if (mediaPlayer == null) {
			return null;
		}
		Point point = new Point();
		point.x = mediaPlayer.getVideoWidth();
		point.y = mediaPlayer.getVideoHeight();
		return point;
	}

	public void prepare(String videoPath, Surface surface,
			PreparedListener preparedCallback,
			BufferingListener bufferingCallback) {
		try {
			// After release the field is null, so a fresh player is made here; otherwise a playing
			// player is stopped first, with any state exception swallowed.
			if (mediaPlayer == null) { // 空闲状态
				mediaPlayer = new MediaPlayer();
			} else {
				try {
					if (mediaPlayer.isPlaying()) { // 播放状态
						mediaPlayer.stop();
					}
				} catch (Exception e) {
				}
			}
			// reset brings the player back to the idle state from any prior state, which
			// setDataSource requires.
			mediaPlayer.reset(); // 重置为空闲状态
			mediaPlayer.setDataSource(videoPath); // 初始化状态

			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setOnInfoListener(this);
			mediaPlayer.setOnVideoSizeChangedListener(this);

			this.bufferingCallback = bufferingCallback;
			mediaPlayer.setOnBufferingUpdateListener(this);

			mediaPlayer.setOnCompletionListener(this);
			this.preparedCallback = preparedCallback;
			mediaPlayer.setOnPreparedListener(this);

			// Preparation finishes later through onPrepared; the surface is attached right after
			// it starts.
			mediaPlayer.prepareAsync(); // 初始化为准备状态
			mediaPlayer.setSurface(surface);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null player or an illegal-state exception both count as not playing.
	 */
	public boolean isPlaying() {
		try {
			return mediaPlayer.isPlaying();

		} catch (Exception e) {
			return false; // 异常状态
		}
	}

	public void pause() {
		if (isPlaying()) { // 播放状态
			mediaPlayer.pause();
		}
	}

	public void togglePlayPause(PlayerStatusListener statusCallback) {
		this.statusCallback = statusCallback;
		try {
			if (isPlaying()) { // 播放状态
				mediaPlayer.pause(); // 暂停状态
				// Saved so a later prepare on this instance resumes here through onPrepared.
				seekPosition = mediaPlayer.getCurrentPosition();
				if (statusCallback != null)
					statusCallback.onStatusChanged(PlayerStatus.STATUS_PAUSE);

			} else {
				mediaPlayer.start(); // 播放状态or完成状态或其他状态
				if (statusCallback != null)
					statusCallback.onStatusChanged(PlayerStatus.STATUS_PLAYING);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void release() {
		try {
			if (mediaPlayer != null) {
				if (isPlaying()) { // 播放状态
					mediaPlayer.stop();
				}
				mediaPlayer.release();
				mediaPlayer = null;
				seekPosition = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps the bar linearly onto the duration; e.g. 200000 ms with progress 25 of max 100 seeks to
	 * 50000 ms.
	 */
	public void seekToProgress(SeekBar sb) {
		if (mediaPlayer != null && sb != null) {
			int dur = mediaPlayer.getDuration();
			mediaPlayer.seekTo(dur * sb.getProgress() / sb.getMax());
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		if (bufferingCallback != null) {
			bufferingCallback.onBuffering(percent);
			// At 100 percent the callback is dropped, so no further updates reach it until prepare
			// sets a new one.
			if (percent == 100) {
				bufferingCallback = null; // 重置回调变量
			}
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		seekPosition = 0; // status complete,reset seek position to zero.
		mediaPlayer.seekTo(0);
		if (statusCallback != null) {
			statusCallback.onStatusChanged(PlayerStatus.STATUS_COMPLETE);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		LogUtils.logInfo(getClass(), "onError: what = " + what + ", extra"
				+ extra);
		// Returning false leaves the error unhandled, so MediaPlayer goes on to call the
		// completion listener.
		return false;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		LogUtils.logInfo(getClass(), "onInfo: what = " + what + ", extra"
				+ extra);
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// seekPosition holds the last paused position, or 0 after release or completion.
		mediaPlayer.seekTo(seekPosition);
		if (preparedCallback != null) {
			preparedCallback.onPrepared(mediaPlayer.getCurrentPosition(),
					mediaPlayer.getDuration());
		}
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		LogUtils.logInfo(getClass(), "onVideoSizeChanged: width = " + width
				+ ", height = " + height);
	}
}
