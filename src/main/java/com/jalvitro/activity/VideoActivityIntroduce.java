/*
 * Plays an introduction video full screen, shrinking the surface only when the video is larger
 * than the display, and closes when the video ends or back is pressed. A boolean "jump" extra,
 * read in initViews, decides whether closing also opens another screen. On completion that can be
 * an auto-run video page, or else a register-or-login, login or main page chosen from the stored
 * loginName and userId. onBackPressed uses the same login routing without the auto-run step. The
 * player is created, attached to the surface and released as in the other video screens.
 */
package com.jalvitro.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import autostart.AutoStartHelper;
import com.jalvitro.R;
import com.jalvitro.utils.PreferenceHelper;

public class VideoActivityIntroduce extends BaseActivity implements MediaPlayer.OnCompletionListener,MediaPlayer.OnErrorListener,MediaPlayer.OnInfoListener,MediaPlayer.OnPreparedListener,MediaPlayer.OnSeekCompleteListener,MediaPlayer.OnVideoSizeChangedListener,SurfaceHolder.Callback{
	private SurfaceView surfaceView;
	/**
	 * Read from the "jump" extra; it stays false when the intent is missing or reading it throws,
	 * and then finishing this screen opens nothing else.
	 */
	private boolean shouldJump;
	private SurfaceHolder surfaceHolder;
	private MediaPlayer mediaPlayer;
	
	@Override
	public void checkUserClasses(){};
	@Override
	public void reportPageView(Context context){}
	/**
	 * Returning false lets MediaPlayer call onCompletion after an error, so a failed video still
	 * routes onward and finishes.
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
		setContentView(R.layout.video_surface1);
		try{
			Intent intent = getIntent();  
			if(intent!=null){
				shouldJump = intent.getBooleanExtra("jump", false);
			}
		}catch(Exception e){}
		
		surfaceView = (SurfaceView) findViewById(R.id.video_surface);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		
		mediaPlayer = createPlayer(R.raw.introduce);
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

	@Override
	public void onBackPressed() {
		if(shouldJump){
			// loginName is checked first, and userId matters only when a login name is stored;
			// with both present the main page opens. Unlike onCompletion, back never offers the
			// auto-run video page.
			if(PreferenceHelper.getString(this,"loginName","").equals("")){//无登录名字时
				startActivity(new Intent(this,RegistOrLoginActivity.class));//进入注册或登录页面
			}else if(PreferenceHelper.getString(this,"userId","").equals("")){
				startActivity(new Intent(this,LoginActivity.class));//进入登录页面
			}else{
				startActivity(new Intent(this,MainActivity.class));//进入主页
			}
		}
		finish();
	};

	public void onCompletion(MediaPlayer player) {
		if(shouldJump){
			// The auto-run video page is shown only when AutoStartHelper reports it is required
			// and the stored video_auto_run flag is still false (a missing flag counts as false);
			// otherwise routing matches onBackPressed.
			if(AutoStartHelper.isAutoStartRequired() && (!PreferenceHelper.getBoolean(this,"video_auto_run",false))){
				startActivity(new Intent(this,VideoActivityAutoRun.class));//进入视频自启动页面
			}else{
				if(PreferenceHelper.getString(this,"loginName","").equals("")){//无登录名字时
					startActivity(new Intent(this,RegistOrLoginActivity.class));//进入注册或登录页面
				}else if(PreferenceHelper.getString(this,"userId","").equals("")){
					startActivity(new Intent(this,LoginActivity.class));//进入登录页面
				}else{
					startActivity(new Intent(this,MainActivity.class));//进入主页
				}
			}
		}
		finish();
	}

	public void onPrepared(MediaPlayer player) {
		int videoWidth = player.getVideoWidth();
		int videoHeight = player.getVideoHeight();
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();///得到屏幕宽度
		int screenHeight = getWindowManager().getDefaultDisplay().getHeight();///得到屏幕高度
		// Only a video larger than the display is shrunk, dividing both sides by the larger of the
		// two overflow ratios so both fit; a smaller video keeps the layout's size. Example: a
		// 1920x1080 video on a 1080x1920 display gives ratios 1.78 and 0.56, so both sides are
		// divided by 1.78, to about 1080x608.
		if((videoWidth) > screenWidth || videoHeight > screenHeight){
			float max = Math.max((float)videoWidth/(float)screenWidth, (float)videoHeight/(float)screenHeight);
			videoWidth = (int)Math.ceil((float)videoWidth/max);
			videoHeight = (int)Math.ceil((float)videoHeight/max);
			surfaceView.setLayoutParams(new RelativeLayout.LayoutParams(videoWidth, videoHeight));
		}
		player.start();
	}

	public void surfaceCreated(SurfaceHolder holder) {
		mediaPlayer.setDisplay(holder);
	}
}
