package com.jalvitro.activity;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.jalvitro.R;

/**
 * 发送成绩单教程：全屏播放，播完关闭
 */
public class VideoActivitySendExamResult extends BaseActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, SurfaceHolder.Callback {
	private MediaPlayer mediaPlayer;

	@Override
	public void reportPageView(Context context) {
	}

	@Override
	public void initViews() {
		super.initViews();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.video_surface1);
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.video_surface);
		surfaceView.getHolder().addCallback(this);
		mediaPlayer = MediaPlayer.create(this, R.raw.send_exam_result);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnPreparedListener(this);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
	}

	/**
	 * Returning false makes MediaPlayer call onCompletion, which closes the screen.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		finish();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mediaPlayer.setDisplay(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public void releaseResources() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		super.releaseResources();
	}
}
