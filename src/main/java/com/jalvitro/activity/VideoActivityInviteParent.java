/*
 * Plays a bundled invite-parent video full screen and closes itself when playback ends. initViews
 * builds the player from a raw resource and registers this activity for every player and surface
 * callback. surfaceCreated attaches the display, and onPrepared shrinks the surface to fit the
 * window before starting playback. onCompletion records in preferences that the video was played,
 * then finishes. releaseResources stops and frees the player.
 */
package com.jalvitro.activity;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.jalvitro.R;
import com.jalvitro.config.AppConfig;
import com.jalvitro.utils.PreferenceHelper;

/**
 * 全屏播放邀请家长的引导视频
 */
public class VideoActivityInviteParent extends BaseActivity implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnSeekCompleteListener,
		MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback {
	/**
	 * Created in initViews and freed in releaseResources; every callback below works on this one
	 * player.
	 */
	private MediaPlayer mediaPlayer;
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;

	@Override
	public void reportPageView(Context context) {
	}

	@Override
	public void initViews() {
		super.initViews();
		// 设置全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.video_surface1);
		surfaceView = (SurfaceView) this.findViewById(R.id.video_surface);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		// MediaPlayer.create returns a player that is already prepared; the display is attached
		// later, in surfaceCreated, once the surface exists.
		mediaPlayer = createRawPlayer(R.raw.invite_parent);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnInfoListener(this);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnSeekCompleteListener(this);
		mediaPlayer.setOnVideoSizeChangedListener(this);

	}

	@Override
	public void releaseResources() {
		// Frees the native player, stopping it first if needed, before the base class cleanup
		// runs.
		releasePlayer(mediaPlayer);
		super.releaseResources();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Without this holder the player has nowhere to draw video frames.
		mediaPlayer.setDisplay(holder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		int width = mp.getVideoWidth();
		int height = mp.getVideoHeight();
		int windowWidth = this.getWindowManager().getDefaultDisplay()
				.getWidth();
		int windowHeight = this.getWindowManager().getDefaultDisplay()
				.getHeight();
		// Scales by the larger overflow ratio so both sides fit. For example, a 1280x720 video in
		// a 1080x1920 window gives ratios 1.185 and 0.375, so the surface becomes 1080x608. Videos
		// that already fit are never enlarged.
		if (width > windowWidth || height > windowHeight) {
			float widthRatio = (float) width / (float) windowWidth;
			float heightRatio = (float) height / (float) windowHeight;

			float ratio = Math.max(widthRatio, heightRatio);
			width = (int) Math.ceil((float) width / ratio);
			height = (int) Math.ceil((float) height / ratio);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
			this.surfaceView.setLayoutParams(params);
		}
		mp.start();

	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		switch (what) {

		}
		return false;
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {

	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		switch (what) {
		default:
			break;
		}
		// Returning false makes MediaPlayer call onCompletion, so an error also stores the played
		// flag and closes the screen.
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		PreferenceHelper.putBoolean(VideoActivityInviteParent.this,
				AppConfig.KEY_INVITE_PARENT_VIDEO_PLAYED, true);
		finish();
	}

	MediaPlayer createRawPlayer(int rid) {
		return MediaPlayer.create(this, rid);
	}

	/**
	 * For a local path it reads an asset through its descriptor's offset and length, then closes
	 * the descriptor. Otherwise it hands the path to setDataSource. It prepares synchronously, and
	 * on any exception it prints the trace and still returns the player.
	 */
	MediaPlayer createPlayer(String path, boolean isLocal) {
		MediaPlayer mp = new MediaPlayer();
		try {
			if (isLocal) {
				AssetFileDescriptor assetFileDescriptor = getAssets()
						.openFd(path);
				if (assetFileDescriptor == null) {
					return null;
				}
				mp.setDataSource(assetFileDescriptor.getFileDescriptor(),
						assetFileDescriptor.getStartOffset(),
						assetFileDescriptor.getLength());
				assetFileDescriptor.close();
			} else {
				mp.setDataSource(path);
			}
			mp.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mp;
	}

	void releasePlayer(MediaPlayer mp) {
		// A null player is ignored; stop is called only while playing.
		if (mp != null) {
			if (mp.isPlaying()) {
				mp.stop();
			}
			mp.release();
		}
	}
}
