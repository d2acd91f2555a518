/*
 * Plays one bundled tutorial video full screen in a frame scaled to the display width less a
 * margin, and when it ends shows an overlay with a replay button. initViews inflates the layout,
 * hooks up the back and replay buttons, registers the activity as the surface callback and creates
 * the player from a raw resource, with the activity as all six of its listeners. onPrepared
 * resizes the frame and starts playback, and surfaceCreated hands the player its surface.
 * releaseResources stops and frees the player before the base cleanup. showSeeAgainDialog builds a
 * dialog whose button closes both the dialog and the activity.
 */
package com.jalvitro.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvitro.R;
import com.jalvitro.util.ScaleTouchListener;
import com.jalvitro.utils.AndroidUtils;

public class VideoActivityMergeStudent extends BaseActivity implements MediaPlayer.OnCompletionListener,MediaPlayer.OnErrorListener,MediaPlayer.OnInfoListener,MediaPlayer.OnPreparedListener,MediaPlayer.OnSeekCompleteListener,MediaPlayer.OnVideoSizeChangedListener,SurfaceHolder.Callback{
	private SurfaceView surfaceView;
	private ImageView backView;
	private SurfaceHolder surfaceHolder;
	private MediaPlayer mediaPlayer;
	private RelativeLayout basicLayout;
	private TextView layerText;
	private ImageView picView;
	private ImageButton playBackButton;

	@Override
	public void checkUserClasses(){};
	@Override
	public void reportPageView(Context context){}
	/**
	 * Because this returns false, MediaPlayer follows an error with onCompletion, so the replay
	 * controls reappear.
	 */
	public boolean onError(MediaPlayer mediaPlayer, int whatError, int extra) {return false;}
	public boolean onInfo(MediaPlayer mediaPlayer, int whatInfo, int extra) {return false;}
	public void onSeekComplete(MediaPlayer mediaPlayer) {}
	public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width,int height) {}
	public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) {}
	public void surfaceDestroyed(SurfaceHolder holder) {}
	
	@Override
	public void initViews() {
		super.initViews();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);// 设置无状态栏
		setContentView(R.layout.video_surface3);
		
		backView = (ImageView)findViewById(R.id.tv_bace_video);
		backView.setOnTouchListener(new ScaleTouchListener());
		backView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		basicLayout = (RelativeLayout)findViewById(R.id.rl_basic);
		layerText = (TextView)findViewById(R.id.tv_layer);
		picView = (ImageView)findViewById(R.id.iv_pic);
		picView.setImageResource(R.drawable.icon_merge_student);
		playBackButton = (ImageButton)findViewById(R.id.ib_play_back);
		playBackButton.setOnTouchListener(new ScaleTouchListener());
		playBackButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				layerText.setVisibility(View.GONE);
				playBackButton.setVisibility(View.GONE);
				mediaPlayer.start();
			}
		});
		
		surfaceView = (SurfaceView) findViewById(R.id.video_surface);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		
		// MediaPlayer.create loads and prepares the resource in one call; the listeners are set on
		// the returned player afterwards.
		mediaPlayer = createPlayer(R.raw.merge_student);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnInfoListener(this);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnSeekCompleteListener(this);
		mediaPlayer.setOnVideoSizeChangedListener(this);
	}

	MediaPlayer createPlayer(int resId) {
		return MediaPlayer.create(this, resId);
	}

    /**
     * Sets the data source from an asset or a path, then prepares synchronously. Null comes back
     * only if openFd returns null; on any exception the trace is printed and the player is
     * returned unprepared.
     */
    MediaPlayer createPlayerFromSource(String path, boolean fromAssets) {
		MediaPlayer player = new MediaPlayer();
		try {
			if (fromAssets) {
				AssetFileDescriptor afd = getAssets().openFd(path);
				if(afd == null)
					return null;
				player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();
			}else{
				player.setDataSource(path);
			}
			player.prepare();
			return player;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return player;
	}

	/**
	 * Stopping is skipped when the player is not playing; release always follows for a non-null
	 * player, which cannot be used after that.
	 */
	void releasePlayer(MediaPlayer player) {
		if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
			player.release();
		}
	}

	@Override
	public void releaseResources() {
		releasePlayer(mediaPlayer);
		super.releaseResources();
	}

	public void onCompletion(MediaPlayer player) {
		// This shows the overlay and the replay button again.
		layerText.setVisibility(View.VISIBLE);
		playBackButton.setVisibility(View.VISIBLE);
	}

	public void onPrepared(MediaPlayer player) {
		float videoWidth = player.getVideoWidth();
		float videoHeight = player.getVideoHeight();
        AndroidUtils androidUtils = new AndroidUtils();
		// Width is fitted to the display width minus dpToPx(100), and height is scaled by the same
		// factor. Example: a 1440 px display with dpToPx giving 400 and a 1280x720 video yields
		// scale 1040/1280 = 0.8125 and a frame of 1040 x 585 px.
		float scale = (getWindowManager().getDefaultDisplay().getWidth() - androidUtils.dpToPx(getApplicationContext(),100.0F)) / videoWidth;
		basicLayout.setLayoutParams(new RelativeLayout.LayoutParams((int) Math.ceil(videoWidth * scale), (int) Math.ceil(videoHeight* scale)));
		player.start();
	}

	public void surfaceCreated(SurfaceHolder holder) {
		mediaPlayer.setDisplay(holder);
	}
	
	/**
	 * Builds an AlertDialog with a custom view whose tv_know button dismisses it and finishes the
	 * activity. Touching outside does not cancel it, but the back key still can, which closes only
	 * the dialog and leaves the activity open.
	 */
	private void showSeeAgainDialog(){
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		View view = View.inflate(getApplicationContext(),R.layout.dialog_see_again, null);
		TextView knowTv = (TextView)view.findViewById(R.id.tv_know);
		knowTv.setOnTouchListener(new ScaleTouchListener());
		knowTv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(dialog != null){
					dialog.dismiss();
				}
				finish();
			}
		});
		dialog.setCanceledOnTouchOutside(false);//点击外部无效
		dialog.setCancelable(true);
		dialog.show();
		// The custom view is set after show(), since an AlertDialog installs its own layout when
		// first shown and would replace a view set before.
		dialog.setContentView(view);
	}
	
}
