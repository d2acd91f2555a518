/*
 * Shows the same looping auto-start guide video and image as a full-screen choice with two
 * buttons. initViews builds the player from AutoStartHelper's raw resource, surfaceCreated
 * attaches it to the surface, and onPrepared sizes the surface to the screen width and starts
 * playback. The OK button stores auto_run_set, opens the auto-start settings and finishes. Cancel
 * stores auto_run_set_type and finishes. The back key is swallowed, and releaseResources releases
 * the player.
 */
package com.jalvitro.activity;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import autostart.AutoStartHelper;
import com.jalvitro.R;
import com.jalvitro.util.ScaleTouchListener;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.PreferenceHelper;

/**
 * 自动启动引导界面
 */
public class VideoActivityAutoRun1 extends BaseActivity implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback {

    private SurfaceView surfaceView;
    private MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;

    private ImageView pictureView;
    private TextView okButton;
    private TextView cancelButton;
    /**
     * Created once in the constructor and reused by onPrepared for the dpToPx margin, instead of
     * making a new helper on each call.
     */
    private AndroidUtils dimens;

    @Override
    public void checkUserClasses() {

    }

    @Override
    public void reportPageView(Context context) {
    }

    public VideoActivityAutoRun1() {
        dimens = new AndroidUtils();
    }

    MediaPlayer createPlayer(int res) {
        return MediaPlayer.create(this, res);
    }

    /**
     * An asset is read through its descriptor's offset and length, and any other path goes
     * straight to setDataSource. prepare() blocks, and exceptions are printed rather than thrown.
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
                fd.close();
            } else {
                player.setDataSource(path);
            }
            player.prepare();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return player;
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

    /**
     * Because super is not called, the back key has no effect and the screen closes through its
     * buttons.
     */
    @Override
    public void onBackPressed() {
        //不允许返回键取消
    }

    @Override
    public void onCompletion(MediaPlayer player) {

    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false leaves the error unhandled, so MediaPlayer then calls the completion
        // listener, which is empty here.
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
        float scale = (deviceWidth - dimens.dpToPx(getApplicationContext(), 100.0F)) / videoWidth;

        //获得视频展示宽高
        int adjustVideoWidth = (int) Math.ceil(videoWidth * scale);
        // Example: a 1080-pixel screen, a dpToPx result of 360 and a 480x640 video give scale 1.5,
        // which makes a 720x960 surface.
        int adjustVideoHeight = (int) Math.ceil(videoHeight * scale);

        RelativeLayout.LayoutParams surfaceLaryoutParams = new RelativeLayout.LayoutParams(adjustVideoWidth, adjustVideoHeight);
        // The surface view gets the scaled size before playback starts; looping keeps it running.
        surfaceView.setLayoutParams(surfaceLaryoutParams);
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
        // The player is given the surface only once this callback reports that the surface exists.
        mediaPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }


    @Override
    public void initViews() {
        super.initViews();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Uses a different layout from VideoActivityAutoRun but relies on the same iv_pic and
        // video_surface ids.
        setContentView(R.layout.dialog_goto_set_auto_run);

        pictureView = (ImageView) findViewById(R.id.iv_pic);
        pictureView.setImageResource(AutoStartHelper.getAutoRunImageRes());

        okButton = (TextView) findViewById(R.id.tv_ok);
        okButton.setOnTouchListener(new ScaleTouchListener());
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores that the user chose to set up auto-start, then opens the settings.
                // finish() closes this screen so the user does not come back to it.
                PreferenceHelper.putInt(getApplicationContext(), "auto_run_set", 1);
                AutoStartHelper.openAutoStartSettings(VideoActivityAutoRun1.this);
                finish();
            }
        });

        cancelButton = (TextView) findViewById(R.id.tv_cancle);
        cancelButton.setOnTouchListener(new ScaleTouchListener());

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel choice is stored under its own key, auto_run_set_type, and
                // auto_run_set is left as it was.
                PreferenceHelper.putInt(getApplicationContext(), "auto_run_set_type", 1);
                finish();
            }
        });
        surfaceView = (SurfaceView) findViewById(R.id.video_surface);
        //获取holder
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);

        // MediaPlayer.create returns an already prepared player; this activity receives every
        // callback, and playback loops.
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
        // The player is released before the base class's own release.
        releasePlayer(mediaPlayer);

        super.releaseResources();
    }
}
