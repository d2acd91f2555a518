/*
 * Plays a looping guide video from a raw resource chosen by AutoStartHelper, next to an image from
 * the same helper, with a button that opens the device's auto-start settings. initViews creates
 * and wires the player, surfaceCreated gives it its surface, and onPrepared resizes the surface to
 * fit the screen before starting playback. Tapping the button raises enableAutoRun, so on the next
 * resume, such as the return from settings, the activity marks the guide as seen and routes
 * onward. The back key does the same routing, and releaseResources stops and releases the player.
 */
package com.jalvitro.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import autostart.AutoStartHelper;
import com.jalvitro.R;
import com.jalvitro.util.ScaleTouchListener;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.PreferenceHelper;

/**
 * 自动启动引导界面
 */
public class VideoActivityAutoRun extends BaseActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback {

    private SurfaceView surfaceView;
    private MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;

    private ImageView pictureView;
    private ImageButton setButton;
    /**
     * Stays false until the settings button is tapped. Because of this, the routing in
     * onResumeHook is skipped on the first resume and runs only after the user has been sent to
     * settings.
     */
    private boolean enableAutoRun = false;


    @Override
    public void checkUserClasses() {

    }

    @Override
    public void onResumeHook() {
        if (enableAutoRun) {
            // Records that the guide has been seen before leaving; the back key writes the same
            // flag.
            PreferenceHelper.putBoolean(VideoActivityAutoRun.this, "video_auto_run", true);
            //进入登录页面
            if (PreferenceHelper.getString(this, "loginName", "").equals("")) {
                Intent intent = new Intent(VideoActivityAutoRun.this, RegistOrLoginActivity.class);
                startActivity(intent);

            } else if (PreferenceHelper.getString(VideoActivityAutoRun.this, "userId", "").equals("")) {
                Intent intent = new Intent(VideoActivityAutoRun.this, LoginActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(VideoActivityAutoRun.this, MainActivity.class);
                startActivity(intent);
            }
            // Finishing removes the guide, so the back stack does not return to it.
            finish();
        }
        super.onResumeHook();
    }

    @Override
    public void reportPageView(Context context) {
    }


    MediaPlayer createPlayer(int res) {
        return MediaPlayer.create(this, res);
    }

    /**
     * An asset path is read through the descriptor's offset and length, since an asset may sit
     * inside the package file. Any other path goes straight to setDataSource. prepare() blocks
     * until the source is ready, and exceptions are printed rather than thrown.
     */
    MediaPlayer openPlayer(String path, boolean isAsset) {
        MediaPlayer player = new MediaPlayer();
        try {
            if (isAsset) {
                AssetFileDescriptor fd = getAssets().openFd(path);
                if (fd == null) {
                    return null;
                }
                player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                // The descriptor is closed once the player has taken the source.
                fd.close();
            } else {
                player.setDataSource(path);
            }
            player.prepare();
        } catch (Exception ex){
            ex.printStackTrace();
        }

        return player;
    }

    @Override
    public void onBackPressed() {

        // Overrides back without calling super. It writes the same seen flag and does the same
        // routing as onResumeHook, then finish() closes this screen.
        PreferenceHelper.putBoolean(VideoActivityAutoRun.this, "video_auto_run", true);
        //进入登录页面
        if (PreferenceHelper.getString(this, "loginName", "").equals("")) {
            Intent intent = new Intent(VideoActivityAutoRun.this, RegistOrLoginActivity.class);
            startActivity(intent);

        } else if (PreferenceHelper.getString(VideoActivityAutoRun.this, "userId", "").equals("")) {
            Intent intent = new Intent(VideoActivityAutoRun.this, LoginActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(VideoActivityAutoRun.this, MainActivity.class);
            startActivity(intent);
        }
        finish();
    }


    /**
     * Stops the player only if it is playing, then releases it; a null player is ignored.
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
    public void onCompletion(MediaPlayer player) {

    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Logs two known error codes and ignores the rest. Returning false leaves the error
        // unhandled, so MediaPlayer then calls the completion listener, which is empty here.
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                LogUtils.logInfo(this.getClass(), "MEDIA_ERROR_SERVER_DIED");
                break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                LogUtils.logInfo(this.getClass(), "MEDIA_ERROR_UNKNOWN");
                break;
            default:
                break;

        }
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                LogUtils.logInfo(this.getClass(), "MEDIA_INFO_BAD_INTERLEAVING");
                break;
            case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                LogUtils.logInfo(this.getClass(), "MEDIA_INFO_METADATA_UPDATE");
                break;
            case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                LogUtils.logInfo(this.getClass(), "MEDIA_INFO_NOT_SEEKABLE");
                break;
            case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                LogUtils.logInfo(this.getClass(), "MEDIA_INFO_VIDEO_TRACK_LAGGING");
                break;
        }

        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        //获得视频宽高
        float videoWidth = mp.getVideoWidth();
        float videoHeight = mp.getVideoHeight();

        //获得屏幕宽度
        int deviceWidth = getWindowManager().getDefaultDisplay().getWidth();

        //屏幕宽度减去阴影宽度后的缩放比例
        float scale = (deviceWidth - new AndroidUtils().dpToPx(getApplicationContext(), 100.0F)) / videoWidth;

        //获得视频展示宽高
        int adjustVideoWidth = (int) Math.ceil(videoWidth * scale);
        // Example: a 1080-pixel screen, a dpToPx result of 360 and a 480x640 video give scale =
        // (1080 - 360) / 480 = 1.5. The surface is then 720 wide and 960 high, keeping the video's
        // aspect ratio.
        int adjustVideoHeight = (int) Math.ceil(videoHeight * scale);

        RelativeLayout.LayoutParams surfaceLaryoutParams = new RelativeLayout.LayoutParams(adjustVideoWidth, adjustVideoHeight);
        surfaceView.setLayoutParams(surfaceLaryoutParams);
        // Looping was set in initViews, so playback repeats until the player is released.
        mp.start();
    }

    @Override
    public void onSeekComplete(MediaPlayer player) {

    }

    @Override
    public void onVideoSizeChanged(MediaPlayer player, int width, int height) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The player can draw only once the surface exists, which this callback signals after the
        // layout is shown.
        mediaPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    public void initViews() {
        super.initViews();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.video_surface2);

        pictureView = (ImageView) findViewById(R.id.iv_pic);
        pictureView.setImageResource(AutoStartHelper.getAutoRunImageRes());

        setButton = (ImageButton) findViewById(R.id.ib_goto_set);
        setButton.setOnTouchListener(new ScaleTouchListener());
        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Arms the redirect in onResumeHook and stores auto_run_set as 1 before handing
                // over to the settings screen.
                enableAutoRun = true;
                PreferenceHelper.putInt(getApplicationContext(), "auto_run_set", 1);
                AutoStartHelper.openAutoStartSettings(VideoActivityAutoRun.this);
            }
        });
        surfaceView = (SurfaceView) findViewById(R.id.video_surface);
        //获取holder
        surfaceHolder = surfaceView.getHolder();
        // Registers this activity for surface callbacks so that surfaceCreated can attach the
        // player.
        surfaceHolder.addCallback(this);

        // MediaPlayer.create returns a player already prepared from the raw resource. Each
        // listener below is this activity.
        mediaPlayer = createPlayer(AutoStartHelper.getAutoRunRawRes());
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        mediaPlayer.setLooping(true);

    }

    @Override
    public void releaseResources() {
        // The player is released before the base class releases its own resources.
        releasePlayer(mediaPlayer);

        super.releaseResources();
    }
}
