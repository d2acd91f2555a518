/*
 * Video player view that shows a cover frame and plays a URL through the shared VideoPlayerManager
 * on a TextureView, and can move that playback between an inline instance and a full-screen
 * instance. Surface, texture view, status, timer and duration are static, so every instance drives
 * the same playback and the same texture view. A first tap on the play button calls play, which
 * resets, attaches the texture view and, once the surface exists, prepares the manager; onPrepared
 * then clicks the button again to start. While playing, a Timer task polls the manager every 100
 * ms and posts progress to the UI thread.
 */
package com.jalvitro.videoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalvitro.R;
import com.jalvitro.activity.BaseActivity;
import com.jalvitro.network.NetworkUtils;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.ShareNotifier;
import com.jalvitro.videoplayer.util.VideoThumbnailLoader;

import app.media.BooleanListener;
import app.media.BufferingListener;
import app.media.FrameListener;
import app.media.PlayerStatusListener;
import app.media.PreparedListener;
import app.media.RemoveListener;

import java.util.Formatter;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MyVideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener, View.OnClickListener,
		View.OnTouchListener,SeekBar.OnSeekBarChangeListener {

	private String videoUrl;
	/**
	 * ProgressTask posts its view updates through this handler, since the Timer runs it on another
	 * thread.
	 */
	static Handler uiHandler = new Handler() {
	};
	/**
	 * The first surface handed to onSurfaceTextureAvailable, kept across re-attachments so
	 * playback survives moving the texture view; reset clears it to force a fresh prepare.
	 */
	private static SurfaceTexture surfaceTexture;
	private static VideoTextureView textureView;
	/**
	 * Video size reported by the manager after preparation, read by layoutTexture.
	 */
	private static Point screenSize;
	/**
	 * Texture size saved while in the normal screen model, used to restore the inline layout when
	 * leaving full screen.
	 */
	private static float normalWidth, normalHeight;
	/**
	 * Decides whether the play button stays visible once a fade animation ends.
	 */
	static boolean controlsShown;
	private static int duration;
	/**
	 * URL last prepared; onClick and toggleFullScreen compare it with videoUrl to tell the current
	 * playback from a new one.
	 */
	private static String playingUrl;
	private static Timer progressTimer;
	private static PlayerStatus playerStatus;
	private Activity activity;
	private FrameLayout textureContainer;
	private ImageView screenshotView;
	private LinearLayout bottomLayout;
	private TextView passedTimeText;
	private TextView durationText;
	private SeekBar progressSeekBar;
	private ImageView screenModelButton;
	private ImageView playPauseButton;
	private ProgressBar loadingBar;
	private ImageView removeButton;
	private RemoveListener removeListener;
	/**
	 * True while a seek-bar drag has paused playback; ProgressTask skips its updates then, so the
	 * bar does not jump under the finger.
	 */
	private static boolean seeking = false;
	boolean progressHidden = false;
	/**
	 * When progress is hidden and this is false, onPrepared stops without starting playback; a
	 * play-button tap sets it true.
	 */
	boolean autoPlayed = false;
	/**
	 * Set in onPrepared once playback has been started for this instance; reset clears it.
	 */
	private boolean initialized = false;
	private static int lastPosition;
	/**
	 * Position passed to the prepare methods; copied into lastPosition on each play tap.
	 */
	private int startPosition;


	public MyVideoPlayer(Context context) {
		super(context);
		initViews(context);
	}

	public MyVideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
		readAttributes(attrs);

	}

	/**
	 * Reads boolean attributes from the app namespace; each defaults to false, hiding the remove
	 * button, the full-screen button and the bottom bar.
	 */
	private void readAttributes(AttributeSet attrs) {
		setRemoveAble(attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/com.jalvitro", "removeAble", false));
		setFullScreenAble(attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/com.jalvitro", "fullScreenAble", false));
		setBottomVisible(attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/com.jalvitro", "showBottom", false));
	}

	/**
	 * Inflates the layout into this view and wires the container touch, seek-bar and click
	 * listeners to this instance; every later method assumes these fields are set.
	 */
	private void initViews(Context context) {
		inflate(context, R.layout.layout_video_player, this);
		textureContainer = findViewById(R.id.fl_textureview_container);
		textureContainer.setOnTouchListener(this);
		screenshotView = findViewById(R.id.iv_screenshot);
		bottomLayout = findViewById(R.id.ll_layout_bottom);
		passedTimeText = findViewById(R.id.tv_passed_time);
		durationText = findViewById(R.id.tv_video_duration);
		progressSeekBar = findViewById(R.id.bottom_seek_progress);
		progressSeekBar.setOnSeekBarChangeListener(this);
		screenModelButton = findViewById(R.id.iv_screen_model);
		screenModelButton.setOnClickListener(this);
		loadingBar = findViewById(R.id.pb_loading_video);
		removeButton = findViewById(R.id.iv_remove_video);
		removeButton.setOnClickListener(this);
		playPauseButton = findViewById(R.id.iv_play_or_pause);
		playPauseButton.setOnClickListener(this);

	}

	/**
	 * Cancels any running progress timer first so at most one task polls, then shows the icon for
	 * the shared status; a cancelled Timer cannot be rescheduled, so a new one is made while
	 * playing. STANDBY leaves the button as it is.
	 */
	private void updatePlayState() {
		if (progressTimer != null) {
			progressTimer.cancel();
		}
		if (playerStatus == PlayerStatus.STATUS_PLAYING) {
			playPauseButton.setImageResource(R.drawable.icon_pause_video);
			playPauseButton.setVisibility(View.GONE);
			progressTimer = new Timer();
			progressTimer.schedule(new ProgressTask(), 0, 100);

		} else if (playerStatus == PlayerStatus.STATUS_PAUSE) {
			playPauseButton.setImageResource(R.drawable.icon_play_video1);
			playPauseButton.setVisibility(View.VISIBLE);
		} else if (playerStatus == PlayerStatus.STATUS_COMPLETE) {
			playPauseButton.setImageResource(R.drawable.icon_play_video1);
			playPauseButton.setVisibility(View.VISIBLE);
			progressSeekBar.setProgress(0);
		}
	}

	/**
	 * Fits the bitmap inside width by height, keeping its aspect ratio: a 1920x1080 frame into
	 * 960x960 gives scales 0.5 and 0.89, the smaller wins, so it becomes 960x540. Returns null
	 * while the view has no size yet, for example when getWidth is still 0.
	 */
	private Bitmap scaleBitmap(float width, float height, Bitmap bitmap) {
		if (height <= 0 || width <= 0 || bitmap == null) {
			return null;
		}

		float scaleHeight = height / bitmap.getHeight();
		float scaleWidth = width / bitmap.getWidth();
		float scale = Math.min(scaleHeight, scaleWidth);

		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);

		Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

		return scaledBitmap;
	}

	/**
	 * Compares the first argument with the video's y size and the second with its x size, then
	 * scales the video by the smaller ratio. With a 640x360 video and arguments 720 and 1080 the
	 * ratios are 2 and 1.6875, giving a 1080x607 texture view centred in its parent.
	 */
	private void layoutTexture(float width, float height) {
		float scaleW = width / screenSize.y;
		float scaleH = height / screenSize.x;
		float w = screenSize.x * Math.min(scaleW, scaleH);
		float h = screenSize.y * Math.min(scaleW, scaleH);
		LayoutParams layoutParams = new LayoutParams((int) w, (int) h, Gravity.CENTER);
		textureView.setLayoutParams(layoutParams);
	}

	/**
	 * Formats milliseconds as mm:ss, or h:mm:ss from one hour up; zero, negative values and
	 * anything of 24 hours or more print 00:00. For example 65000 gives 01:05 and 3725000 gives
	 * 1:02:05.
	 */
	public static String formatTime(int time) {
		if (time <= 0 || time >= 24 * 60 * 60 * 1000) {
			return "00:00";
		}
		time = time / 1000;
		int seconds = time % 60;
		int minutes = (time / 60) % 60;
		int hours = (time / 3600);

		StringBuilder stringBuilder = new StringBuilder();
		Formatter formatter = new Formatter(stringBuilder, Locale.getDefault());
		String result;

		if (hours > 0) {
			result = formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
		} else {
			result = formatter.format("%02d:%02d", minutes, seconds).toString();
		}
		formatter.close();

		return result;
	}


	public void setFullScreenAble(boolean fullScreenAble) {
		if (fullScreenAble) {
			screenModelButton.setVisibility(VISIBLE);
		} else {
			screenModelButton.setVisibility(GONE);
		}
	}

	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}

	/**
	 * Shows a given cover frame and duration and records the URL to play later; nothing is
	 * prepared yet. A null activity or URL leaves the view unchanged, and with progress hidden
	 * autoPlayed is cleared so the first preparation waits for a tap.
	 */
	public void prepareWithBitmap(Activity activity, String url, Bitmap bitmap, int duration, boolean progressHidden, int position) {
		if (activity == null) {
			return;
		}

		if (url == null) {
			return;
		}

		this.progressHidden = progressHidden;
		this.startPosition = position;
		if (progressHidden) {
			setProgressVisible(false);
			autoPlayed = false;
		} else {
			setProgressVisible(true);
		}

		this.activity = activity;
		this.videoUrl = url;
		screenshotView.setVisibility(VISIBLE);
		screenshotView.setImageBitmap(bitmap);
		durationText.setText(formatTime(duration));
	}

	/**
	 * Same as prepareWithBitmap, but the cover frame and duration are loaded from the URL; the
	 * callback scales the frame to this view's current size, passes it on with the position, and
	 * posts the view updates through BaseActivity.uiHandler.
	 */
	public void prepareWithThumbnail(Activity activity, String url, final FrameListener frameListener, boolean progressHidden, final int position) {
		if (activity == null) {
			return;
		}
		if (url == null) {
			return;
		}
		this.progressHidden = progressHidden;
		this.startPosition = position;
		if (progressHidden) {
			setProgressVisible(false);
			autoPlayed = false;
		} else {
			setProgressVisible(true);
		}
		this.activity = activity;
		this.videoUrl = url;
		VideoThumbnailLoader thumbnailLoader = new VideoThumbnailLoader(activity);
		thumbnailLoader.loadThumbnail(url, new VideoThumbnailLoader.ThumbnailCallback() {
			@Override
			public void onThumbnailLoaded(final Bitmap bitmap, final int duration) {
				final Bitmap scaledBitmap = scaleScreenshot(MyVideoPlayer.this, getWidth(), getHeight(), bitmap);
				if (frameListener != null) {
					frameListener.onFrame(scaledBitmap, duration, position);
				}

				BaseActivity.uiHandler.post(new Runnable() {@Override
					public void run() {
						getScreenshotView(MyVideoPlayer.this).setVisibility(VISIBLE);
						getScreenshotView(MyVideoPlayer.this).setImageBitmap(scaledBitmap);
						getDurationText(MyVideoPlayer.this).setText(formatTime(duration));
					}
				});
			}
		});
	}

	public void setRemoveAble(boolean removeAble) {
		if (removeAble) {
			removeButton.setVisibility(View.VISIBLE);
		} else {
			removeButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Tears down the shared playback: drops the texture view and surface so the next attachTexture
	 * creates a new view and the next surface triggers a new prepare, releases the manager, stops
	 * the timer and restores idle controls. The idle controls are also reset on the player from
	 * PlayerHolder.createPlayer, the one toggleFullScreen adds as the full-screen view.
	 */
	public void reset() {
		if (textureView != null && textureView.getParent() != null) {
			((ViewGroup) textureView.getParent()).removeAllViews();
		}
		surfaceTexture = null;
		textureView = null;
		duration = 0;
		playPauseButton.setImageResource(R.drawable.icon_play_video1);
		playPauseButton.setVisibility(View.VISIBLE);
		progressSeekBar.setProgress(0);
		progressSeekBar.setSecondaryProgress(0);
		passedTimeText.setText("00:00");
		PlayerHolder.getInstance().createPlayer(activity).playPauseButton.setImageResource(R.drawable.icon_play_video1);
		PlayerHolder.getInstance().createPlayer(activity).playPauseButton.setVisibility(View.VISIBLE);
		PlayerHolder.getInstance().createPlayer(activity).progressSeekBar.setProgress(0);
		PlayerHolder.getInstance().createPlayer(activity).passedTimeText.setText("00:00");
		playerStatus = PlayerStatus.STATUS_STANDBY;
		VideoPlayerManager.getInstance().release();
		controlsShown = true;
		if(progressTimer!=null){
			progressTimer.cancel();
		}
		initialized = false;
		screenshotView.setVisibility(View.VISIBLE);
	}

	public void setScreenModelIcon(ScreenModel model) {
		if (model == ScreenModel.MODEL_FULL) {
			screenModelButton.setImageResource(R.drawable.icon_video_player_normal);
		} else {
			screenModelButton.setImageResource(R.drawable.icon_video_player_enlarge);
		}
	}

	/**
	 * Starts a new playback: stores the settings, resets all shared state, then attaches the
	 * texture view; the video itself starts from onSurfaceTextureAvailable and onPrepared.
	 */
	public void play(Activity activity, String url, boolean progressHidden, boolean autoPlayed) {
		if (activity == null) {
			return;
		}
		if (url == null) {
			return;
		}
		this.autoPlayed = autoPlayed;
		this.progressHidden = progressHidden;
		setProgressVisible(!progressHidden);
		this.activity = activity;
		this.videoUrl = url;
		reset();
		attachTexture(this.activity);
	}

	public void setBottomVisible(boolean visible) {
		if (visible) {
			bottomLayout.setVisibility(VISIBLE);
		} else {
			bottomLayout.setVisibility(GONE);
		}

	}

	/**
	 * INVISIBLE rather than GONE keeps the space of these views, so the bottom bar keeps its
	 * layout when progress is hidden.
	 */
	public void setProgressVisible(boolean visible) {
		if (visible) {
			passedTimeText.setVisibility(View.VISIBLE);
			durationText.setVisibility(View.VISIBLE);
			progressSeekBar.setVisibility(View.VISIBLE);
		} else {
			passedTimeText.setVisibility(View.INVISIBLE);
			durationText.setVisibility(View.INVISIBLE);
			progressSeekBar.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_screen_model:
				toggleFullScreen(activity);
				break;
			case R.id.iv_remove_video:
				if (removeListener != null) {
					// The listener decides whether to remove; on yes the manager is released and,
					// if a texture view exists, it leaves this container and the status goes to
					// STANDBY so the play icon returns.
					removeListener.onRemove(new BooleanListener() {@Override
						public void onResult(boolean isRemove) {
							if (isRemove) {
								VideoPlayerManager.getInstance().release();
								if (textureView != null) {
									textureContainer.removeView(textureView);
									getPassedTimeText(MyVideoPlayer.this).setText("00:00");
									getPassedTimeText(PlayerHolder.getInstance().createPlayer(getActivity(MyVideoPlayer.this))).setText("00:00");
									playerStatus = PlayerStatus.STATUS_STANDBY;
									refreshPlayState(MyVideoPlayer.this);
								}
							}
						}
					});
				}
				break;
			case R.id.iv_play_or_pause:

				if(videoUrl==null||videoUrl.equals("")){
					ShareNotifier.getInstance().showShortToast(activity, getResources().getString(R.string.no_data));
					return;
				}

				lastPosition = startPosition;

				// Without a network, only URLs containing this path fragment may play.
				if(!NetworkUtils.isNetworkConnected(activity)&&!videoUrl.contains("/LaoShiShuo/teacher")){
					ShareNotifier.getInstance().showShortToast(activity, getResources().getString(R.string.no_network));
					return;
				}

				// A first tap, or a tap after another URL was prepared, starts a new playback and
				// shows the loader; the click that onPrepared fires later passes this check and
				// toggles play below.
				if (!initialized || !playingUrl.equals(videoUrl)) {
					loadingBar.setVisibility(VISIBLE);
					play(activity, videoUrl, progressHidden, true);
					LogUtils.logInfo(this.getClass(),"开始初始化视频:"+videoUrl);
					break;
				}
				loadingBar.setVisibility(GONE);
				LogUtils.logInfo(this.getClass(),"初始化视频完成:"+videoUrl);

				// Toggles the prepared playback; the listener mirrors the new status into the
				// shared state and the controls.
				VideoPlayerManager.getInstance().togglePlayPause(new PlayerStatusListener() {@Override
					public void onStatusChanged(PlayerStatus status) {
						setPlayerStatus(status);
						if (getPlayerStatus() == PlayerStatus.STATUS_PLAYING) {
							getPlayPauseButton(MyVideoPlayer.this).setImageResource(R.drawable.icon_pause_video);
							getPlayPauseButton(MyVideoPlayer.this).startAnimation(createFadeAnimation(1000));
							// Backup play&pause icon fade out.
							controlsShown = false;
							// A new timer for each start, since a cancelled Timer cannot be
							// reused.
							setProgressTimer(new Timer());
							getProgressTimer().schedule(new ProgressTask(), 0, 100);

						} else if (getPlayerStatus() == PlayerStatus.STATUS_PAUSE) {
							getPlayPauseButton(MyVideoPlayer.this).setImageResource(R.drawable.icon_play_video1);
							getPlayPauseButton(MyVideoPlayer.this).setVisibility(View.VISIBLE);
							controlsShown = true;
							if (getProgressTimer() != null) {
								getProgressTimer().cancel();
							}
						} else if (getPlayerStatus() == PlayerStatus.STATUS_COMPLETE) {
							getPlayPauseButton(MyVideoPlayer.this).setImageResource(R.drawable.icon_play_video1);
							getPlayPauseButton(MyVideoPlayer.this).setVisibility(View.VISIBLE);
							controlsShown = true;
							// On completion both this and the full-screen player show zero
							// progress, and a full-screen view is closed back to the inline one.
							getProgressSeekBar(MyVideoPlayer.this).setProgress(0);
							getPassedTimeText(MyVideoPlayer.this).setText("00:00");
							getPassedTimeText(PlayerHolder.getInstance().createPlayer(getActivity(MyVideoPlayer.this))).setText("00:00");
								if (getProgressTimer() != null) {
									getProgressTimer().cancel();
								}
								if (PlayerHolder.getInstance().getScreenModel() == ScreenModel.MODEL_FULL) {
									toggleFullScreen(getActivity(MyVideoPlayer.this));
								}

						} else {
							LogUtils.logInfo(this.getClass(),"出错了,怎么办..");
						}
					}
				});
				break;
		}
	}

	/**
	 * Runs every 100 ms on the Timer thread, checks the manager there and posts the view update,
	 * skipping ticks while paused or dragging. Progress is max times position over duration in
	 * integer maths: max 100, position 30000 and duration 120000 give 25. The cover is hidden once
	 * a duration is known.
	 */
	public class ProgressTask extends TimerTask {
		VideoPlayerManager controller = VideoPlayerManager.getInstance();

		@Override
		public void run() {
			if (!controller.isPlaying() || seeking) {
				return;
			}
			uiHandler.post(new Runnable() {@Override
				public void run() {
					if (controller.getDuration() > 0) {
						getScreenshotView(MyVideoPlayer.this).setVisibility(GONE);
						int progress = getProgressSeekBar(MyVideoPlayer.this).getMax()
								* controller.getCurrentPosition() / controller.getDuration();
						getProgressSeekBar(MyVideoPlayer.this).setProgress(progress);
						getPassedTimeText(MyVideoPlayer.this).setText(formatTime(controller.getCurrentPosition()));
					}
				}
			});
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(android.widget.SeekBar seekBar) {
		// Pauses only a running playback and marks it, so onStopTrackingTouch knows to resume.
		if (VideoPlayerManager.getInstance().isPlaying()) {
			seeking = true;
			VideoPlayerManager.getInstance().pause();
		}
	}

	@Override
	public void onStopTrackingTouch(android.widget.SeekBar seekBar) {
		// Resumes only a playback the drag paused, then seeks to the bar's position and refreshes
		// the elapsed time.
		if (seeking) {
			seeking = false;
			VideoPlayerManager.getInstance().togglePlayPause(null);
		}

		VideoPlayerManager.getInstance().seekToProgress(seekBar);
		getPassedTimeText(MyVideoPlayer.this).setText(formatTime(VideoPlayerManager.getInstance().getCurrentPosition()));
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, final int width, final int height) {
		// The first available surface prepares the manager with videoUrl and saves both surface
		// and URL. Later calls come from the shared texture view being attached again, and handing
		// it the saved SurfaceTexture keeps the running video on screen without preparing again.
		if (surfaceTexture == null) {
			surfaceTexture = surface;
			playingUrl = videoUrl;
			VideoPlayerManager.getInstance().prepare(playingUrl, new Surface(surfaceTexture),
					new PreparedListener() {@Override
						public void onPrepared(final int state, final int duration) {
							screenSize = VideoPlayerManager.getInstance().getVideoSize();
							// layoutTexture takes the height first, then the width
							if (PlayerHolder.getInstance().getScreenModel() == ScreenModel.MODEL_NORMAL) {
								normalWidth = height;
								normalHeight = width;
							}

							layoutTexture(height, width);
							getDurationText(MyVideoPlayer.this).setText(formatTime(duration));
							MyVideoPlayer.duration = duration;
							// autoPlayed becomes true here, so a later preparation for the same
							// player goes on to start.
							if (progressHidden && !autoPlayed) {//隐藏进度条,此时需要手动点击播放
								autoPlayed = true;
								return;
							}
							// The first preparation marks the player initialized and clicks the
							// button, which now passes the check in onClick and starts playback.
							if (!isInitialized(MyVideoPlayer.this)) {
								setInitializedOf(MyVideoPlayer.this, true);
								getPlayPauseButton(MyVideoPlayer.this).performClick();
								getScreenshotView(MyVideoPlayer.this).setVisibility(GONE);
							}
						}
					},
					new BufferingListener() {@Override
						public void onBuffering(int percent) {
							// Buffered percent becomes the secondary progress of the bar.
							getProgressSeekBar(MyVideoPlayer.this).setSecondaryProgress(percent);
						}
					});
		} else {
			textureView.setSurfaceTexture(surfaceTexture);
		}
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, final int width, final int height) {

	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		// False while a shared surface is kept, so TextureView does not release it when the view
		// is detached; after reset it returns true and the view releases it.
		return surfaceTexture == null;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		v.performClick();
		if (event.getAction() == MotionEvent.ACTION_DOWN && v.getId() == R.id.fl_textureview_container) {
			if (playPauseButton.getVisibility() == GONE) {
				playPauseButton.setVisibility(View.VISIBLE);
				controlsShown = false;
				playPauseButton.startAnimation(createFadeAnimation(2000));
			}
		}

		return false;
	}

	public void setOnRemoveListener(RemoveListener listener) {
		removeListener = listener;
	}

	public void attachTexture(Context context) {
		// The texture view is created once and shared; if it sits in another container, that
		// container is emptied first so it can be added here at full size and centred.
		if (textureView == null) {
			textureView = new VideoTextureView(context);
			textureView.setSurfaceTextureListener(this);
		} else if (textureView.getParent() != null) {
			((ViewGroup) textureView.getParent()).removeAllViews();
		}
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
		textureContainer.addView(textureView, layoutParams);
	}

	/**
	 * Fades from opaque to transparent; visibility is chosen from controlsShown when the animation
	 * ends, so a pause arriving during the fade keeps the button visible.
	 */
	AlphaAnimation createFadeAnimation(long duration) {
		AlphaAnimation fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
		fadeAnimation.setDuration(duration);
		fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (controlsShown) {
					getPlayPauseButton(MyVideoPlayer.this).setVisibility(View.VISIBLE);
				} else {
					getPlayPauseButton(MyVideoPlayer.this).setVisibility(View.GONE);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		return fadeAnimation;
	}

	/**
	 * Looks for a player view with id 13579 in the content root. If present it is removed and the
	 * inline player in PlayerHolder.playerView becomes current again with the texture view and
	 * saved size. Otherwise, only if this player has prepared its own URL, a player from
	 * PlayerHolder.createPlayer is added and gets URL, activity, texture view and duration, fitted
	 * to the display; in other cases nothing happens.
	 */
	public void toggleFullScreen(Activity activity) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		MyVideoPlayer playerView = content.findViewById(13579);
		if (playerView != null) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			content.removeView(playerView);
			// With its URL cleared, a later tap on that player shows the no-data message instead
			// of playing.
			PlayerHolder.getInstance().getCurrentPlayer().videoUrl = null;
			PlayerHolder.getInstance().setOverridePlayer(PlayerHolder.getInstance().playerView, ScreenModel.MODEL_NORMAL);
			PlayerHolder.getInstance().getCurrentPlayer().attachTexture(activity);
			// layoutTexture acts on the shared texture view, so calling it on this instance sizes
			// the view now in the inline player.
			layoutTexture(normalWidth, normalHeight);
			PlayerHolder.getInstance().getCurrentPlayer().updatePlayState();
			setProgressVisible(!progressHidden);
		} else if (initialized && playingUrl.equals(videoUrl)) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

			MyVideoPlayer newPlayer = PlayerHolder.getInstance().createPlayer(activity);
			content.addView(newPlayer);

			PlayerHolder.getInstance().playerView = this;
			PlayerHolder.getInstance().setOverridePlayer(newPlayer, ScreenModel.MODEL_FULL);
			PlayerHolder.getInstance().getCurrentPlayer().videoUrl = videoUrl;
			PlayerHolder.getInstance().getCurrentPlayer().activity = activity;
			PlayerHolder.getInstance().getCurrentPlayer().attachTexture(activity);
			Display display = activity.getWindowManager().getDefaultDisplay();
			// Display height goes first, matching layoutTexture's argument order.
			layoutTexture(display.getHeight(), display.getWidth());
			PlayerHolder.getInstance().getCurrentPlayer().durationText.setText(formatTime(duration));
			PlayerHolder.getInstance().getCurrentPlayer().updatePlayState();
		}
	}

	/**
	 * Static accessors that the anonymous listeners and ProgressTask use to reach an instance's
	 * views and the shared static state.
	 */
	static Activity getActivity(MyVideoPlayer myVideoPlayer) {
		return myVideoPlayer.activity;
	}

	static SeekBar getProgressSeekBar(MyVideoPlayer myVideoPlayer) {
		return myVideoPlayer.progressSeekBar;
	}

	static FrameLayout getTextureContainer(MyVideoPlayer myVideoPlayer) {
		return myVideoPlayer.textureContainer;
	}

	static boolean isInitialized(MyVideoPlayer myVideoPlayer) {
		return myVideoPlayer.initialized;
	}

	static ImageView getPlayPauseButton(MyVideoPlayer myVideoPlayer) {
		return myVideoPlayer.playPauseButton;
	}

	static ImageView getScreenshotView(MyVideoPlayer myVideoPlayer) {
		return myVideoPlayer.screenshotView;
	}

	static TextView getPassedTimeText(MyVideoPlayer myVideoPlayer) {
		return myVideoPlayer.passedTimeText;
	}

	static TextView getDurationText(MyVideoPlayer myVideoPlayer) {
		return myVideoPlayer.durationText;
	}

	static void setInitializedOf(MyVideoPlayer myVideoPlayer, boolean initialized) {
		myVideoPlayer.initialized = initialized;
	}

	static void refreshPlayState(MyVideoPlayer myVideoPlayer) {
		myVideoPlayer.updatePlayState();
	}

	static Bitmap scaleScreenshot(MyVideoPlayer myVideoPlayer, float width, float height, Bitmap bitmap) {
		return myVideoPlayer.scaleBitmap(width, height, bitmap);
	}

	static void layoutTextureFor(MyVideoPlayer myVideoPlayer, float width, float height) {
		myVideoPlayer.layoutTexture(width, height);
	}

	static boolean isSeeking() {
		return seeking;
	}

	static VideoTextureView getTextureView() {
		return textureView;
	}

	static PlayerStatus getPlayerStatus() {
		return playerStatus;
	}

	static Timer getProgressTimer() {
		return progressTimer;
	}

	static void setNormalWidth(float width) {
		normalWidth = width;
	}

	static void setNormalHeight(float height) {
		normalHeight = height;
	}

	static void setPlayerStatus(PlayerStatus status) {
		playerStatus = status;
	}

	static void setProgressTimer(Timer timer) {
		progressTimer = timer;
	}

	static void setDuration(int time) {
		duration = time;
	}

	static void setScreenSize(Point size) {
		screenSize = size;
	}
}
