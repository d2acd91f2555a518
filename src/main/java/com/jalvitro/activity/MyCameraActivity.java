/*
 * Records a short clip with the shared CameraManager while the user holds a button, then plays it
 * back on the same surface so the user can keep or discard it. startRecording starts a 100 ms
 * Timer whose ticks pass through progressHandler, which redraws a circular progress bitmap and
 * counts ticks in recordedSeconds. Releasing the button, or reaching the tick limit, runs
 * stopRecording. That method either discards a clip shorter than COUNT_SECOND ticks or hands the
 * file to the MediaPlayer. The prepared flag tells surfaceCreated whether to resume playback or
 * the camera preview.
 */
package com.jalvitro.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalvitro.R;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.CameraManager;
import com.jalvitro.utils.ShareNotifier;

import constants.StorageUtil;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class MyCameraActivity extends BaseActivity implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, SurfaceHolder.Callback {
    /**
     * Result code passed to setResult when the user keeps a clip; the caller reads the file path
     * from the "video-path" extra.
     */
    private static final int VIDEO_FINISH_CODE = 29;
    /**
     * Radius in pixels of the white disc drawn at the centre of the progress bitmap.
     */
    private static final int DRAW_RADIUS = 40;
    private static final int COUNT_SECOND = 20; //最短录制时长（每100毫秒计一次）
    /**
     * Pixel size of the square progress bitmap; the grey background circle fills it with radius
     * BITMAP_WIDTH / 2.
     */
    private static final int BITMAP_WIDTH = 200;
    private static final int BITMAP_HEIGHT = 200;

    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private LinearLayout recordLayout;
    private ImageView cancelView;
    private ImageView changeCameraView;
    private ImageView recordButton;
    private RelativeLayout finishLayout;
    private ImageView dropView, okView;

    /**
     * Path of the clip being recorded or played. It is set on each press, kept after a discard,
     * and null only before the first recording, which is how onBackPressed decides whether there
     * is a file to delete.
     */
    private String videoPath;
    private MediaPlayer mediaPlayer;

    /**
     * Counts 100 ms timer ticks, not seconds: 20 ticks is about two seconds. It is reset to zero
     * at the end of every stopRecording call.
     */
    private int recordedSeconds = 0;
    /**
     * True once the player has started in onPrepared and cleared by releasePlayer. It stays true
     * across onPauseHook, so surfaceCreated replays the clip instead of reopening the camera.
     */
    boolean prepared = false;

    private Timer progressTimer;

    /**
     * Builds a file name from the current time in milliseconds and starts recording onto the
     * preview surface. It hides the camera switch so the camera cannot change mid-clip, then
     * starts the tick timer with no delay and a 100 ms period.
     */
    private void startRecording() {
        videoPath = StorageUtil.getDirectory(this, "video") + System.currentTimeMillis() + ".mp4";
        CameraManager.getInstance().startRecording(this, videoPath, surfaceHolder);
        changeCameraView.setVisibility(View.GONE);
        progressTimer = new Timer();
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer thread, so it only posts the current count to progressHandler,
                // which draws and counts on the UI thread. No message is sent until the camera
                // reports that recording has begun.
                if (CameraManager.getInstance().recording)
                    progressHandler.sendEmptyMessage(recordedSeconds);
            }
        }, 0, 100);
    }

    /**
     * Can run more than once per clip, from touch-up and from the handler. Cancelling and nulling
     * the timer first, and checking the recording flag, make later calls only reset the count.
     */
    private void stopRecording() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (CameraManager.getInstance().recording) {
            CameraManager.getInstance().stopRecording();
            recordLayout.setVisibility(View.GONE);
            finishLayout.setVisibility(View.VISIBLE);
            recordButton.setImageBitmap(null);
            CameraManager.getInstance().release();
            // Below 20 ticks the clip counts as too short: a toast is shown, and the drop button's
            // click handler restarts the preview, restores the controls and deletes the file.
            if (recordedSeconds < COUNT_SECOND) {
                ShareNotifier.getInstance().showLongToast(getApplicationContext(), getResources().getString(R.string.video_time_short));
                dropView.performClick();
            } else {
                prepareVideoPlayer(videoPath, surfaceHolder);
            }
        }
        // Reset even when nothing was recording, so the next press starts the arc from zero.
        recordedSeconds = 0;
    }

    /**
     * Draws one frame of the record button: a grey disc, then a green ring arc for progress, then
     * a white centre disc, each covering the one before. sweep is in degrees; the handler passes
     * ticks times 3.6, so 50 ticks gives 180 degrees, a half ring.
     */
    public Bitmap createProgressBitmap(float sweep) {
        Bitmap bitmap = Bitmap.createBitmap(BITMAP_WIDTH, BITMAP_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        paint.setColor(Color.parseColor("#b5b8b2"));
        canvas.drawCircle(BITMAP_WIDTH / 2, BITMAP_HEIGHT / 2, BITMAP_WIDTH / 2, paint);

        //绘制进度
        paint.setStrokeWidth(8);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GREEN);
        // The 4-pixel inset is half the 8-pixel stroke, so the ring stays inside the bitmap. The
        // start angle 270 is twelve o'clock, and a positive sweep runs clockwise.
        canvas.drawArc(new RectF(4, 4, BITMAP_WIDTH - 4, BITMAP_HEIGHT - 4), 270, sweep, false, paint);

        //绘制内部
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(BITMAP_WIDTH / 2, BITMAP_HEIGHT / 2, DRAW_RADIUS, paint);

        return bitmap;
    }

    /**
     * Reuses the existing player if there is one, stopping it first. Exceptions from that step are
     * ignored so that reset still runs and returns the player to the idle state setDataSource
     * needs. Any later failure is printed and swallowed, so the caller never sees an error.
     */
    void prepareVideoPlayer(String videoPath, SurfaceHolder holder) {
        try {
            if (mediaPlayer == null)
                mediaPlayer = new MediaPlayer();
            else {
                try {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                } catch (Exception ignored) {
                }
            }
            mediaPlayer.reset();
            mediaPlayer.setLooping(true);
            mediaPlayer.setDisplay(holder);
            mediaPlayer.setDataSource(videoPath);
            // prepare blocks until the file is ready. Playback is started, and the prepared flag
            // set, only in onPrepared; looping replays the clip until the user chooses.
            mediaPlayer.prepare();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnCompletionListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops and releases the player and clears the prepared flag. When there is no player it does
     * nothing, so several exit paths can call it.
     */
    void releasePlayer() {
        try {
            if (mediaPlayer != null) {
                try {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                } catch (Exception ignored) {
                }
                mediaPlayer.release();
                mediaPlayer = null;
                prepared = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // A null path means nothing was ever recorded, so the activity just closes. Otherwise back
        // is ignored while recording. When idle, the player is released and the clip deleted on a
        // background thread before the default back handling closes the activity.
        if (videoPath == null) {
            finish();
        } else {
            if (!CameraManager.getInstance().recording) {
                releasePlayer();
                new Thread() {
                    @Override
                    public void run() {
                        File file = new File(videoPath);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }.start();
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer arg0) {

    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false marks the error as unhandled, which makes MediaPlayer call onCompletion,
        // here empty.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer arg0) {
        try {
            mediaPlayer.start();
            prepared = true;
        } catch (Exception e) {
            prepared = false;
            e.printStackTrace();
        }
    }

    @Override
    public void checkUserClasses() {
    }

    @Override
    public void reportPageView(Context c) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int h) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // If a clip was being played, it is prepared again on the new surface; otherwise the
        // camera preview is restarted.
        if (prepared) {
            prepareVideoPlayer(videoPath, surfaceHolder);
        } else {
            CameraManager.getInstance().startPreview(this, surfaceHolder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void initViews() {
        super.initViews();
        // The window feature and flags are set before setContentView, because requestWindowFeature
        // is rejected once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.activity_video);
        changeCameraView = findViewById(R.id.iv_video_change_camera);
        changeCameraView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CameraManager.getInstance().switchCamera(MyCameraActivity.this, surfaceHolder);
            }
        });

        //保持surfaceview是三比四的尺寸
        float viewHeight = 640;
        float viewWidth = 480;
        float h = new AndroidUtils().getScreenHeight(this);
        float w = new AndroidUtils().getScreenWidth(this);
        // Scales a 480 x 640 frame by the smaller of the two screen ratios so it fits both
        // dimensions. For a 1080 x 1920 screen, scale_w is 2.25 and scale_h is 3.0, so 2.25 is
        // used and the surface becomes 1080 x 1440.
        float scale_h = h / viewHeight;
        float scale_w = w / viewWidth;
        if (scale_h > scale_w) {
            scale_h = scale_w;
        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                (int) (viewWidth * scale_h), (int) (viewHeight * scale_h));
        surfaceView = (SurfaceView) findViewById(R.id.surfaceview_video);
        surfaceView.setLayoutParams(layoutParams);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        surfaceHolder.setKeepScreenOn(true);
        // With this activity as the callback, surfaceCreated chooses between preview and playback
        // whenever the surface appears.
        surfaceHolder.addCallback(this);
        recordLayout = (LinearLayout) findViewById(R.id.ll_video_recoder);
        cancelView = (ImageView) findViewById(R.id.iv_video_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel works only when not recording; it releases the camera before closing.
                if (!CameraManager.getInstance().recording) {
                    CameraManager.getInstance().release();
                    finish();
                }
            }
        });

        recordButton = (ImageView) findViewById(R.id.iv_video_recoder);
        recordButton.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch event also calls performClick. Down starts recording, and up or
                // cancel, such as a finger sliding off, stops it. Returning false leaves the event
                // to the view's own handling.
                v.performClick();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startRecording();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        stopRecording();
                        break;
                }
                return false;
            }
        });
        finishLayout = (RelativeLayout) findViewById(R.id.rl_video_finish);
        dropView = (ImageView) findViewById(R.id.iv_video_drop);
        dropView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Discards the clip and returns to capture mode; stopRecording also triggers this
                // for clips that are too short. The file is deleted on a separate thread, off the
                // UI thread.
                releasePlayer();
                CameraManager.getInstance().startPreview(MyCameraActivity.this,
                        surfaceHolder);
                changeCameraView.setVisibility(View.VISIBLE);
                recordLayout.setVisibility(View.VISIBLE);
                finishLayout.setVisibility(View.GONE);
                new Thread() {
                    @Override
                    public void run() {
                        File file = new File(videoPath);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }.start();
            }
        });
        okView = (ImageView) findViewById(R.id.iv_video_ok);
        okView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Keeps the clip: frees the player and the camera, then returns the path to the
                // caller under result code 29.
                releasePlayer();
                CameraManager.getInstance().release();
                Intent intent = new Intent();
                intent.putExtra("video-path", videoPath);
                setResult(VIDEO_FINISH_CODE, intent);
                finish();
            }
        });
    }

    @Override
    public void releaseResources() {
        // Frees the camera first, then the player, before the base class cleanup.
        CameraManager.getInstance().release();
        releasePlayer();
        super.releaseResources();
    }

    @Override
    public void onPauseHook() {
        // Only pauses a player that has started. prepared stays true, so surfaceCreated replays
        // the clip when the surface returns.
        if (prepared) {
            mediaPlayer.pause();
        }
        super.onPauseHook();
    }

    @SuppressLint("HandlerLeak")
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // If the camera stopped recording on its own, the tick finishes the clip instead of
            // drawing.
            if (!CameraManager.getInstance().recording) {
                stopRecording();
                return;
            }
            int seconds = msg.what;
            // msg.what carries the tick count. Counts 0 to 102 draw the arc and add one tick; 102
            // ticks is 367.2 degrees, a full ring. The first count above 102, about 10.3 seconds,
            // ends the recording.
            if (seconds >= 0 && seconds <= 102) {
                float sweep = seconds * 3.6F;
                Bitmap bitmap = createProgressBitmap(sweep);
                recordButton.setImageBitmap(bitmap);
                recordedSeconds += 1;
            } else {
                stopRecording();
            }
        }

    };
}
