/*
 * Plays a one-shot tutorial video from R.raw.create_class inside a container resized to the screen
 * width, with an image and a back control. initViews creates the player, surfaceCreated attaches
 * it to the surface and onPrepared starts it. At the end of playback, onCompletion sets completed
 * and shows a text layer and a replay button that restarts the video. The back control closes the
 * screen, unless the video has not finished and the intent left the tip on. In that case it stops
 * the video and shows a see-again dialog whose button closes the screen.
 */
package com.jalvitro.activity;

import android.app.AlertDialog;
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
import android.widget.TextView;

import com.jalvitro.R;
import com.jalvitro.util.ScaleTouchListener;
import com.jalvitro.utils.AndroidUtils;

/**
 * 创建班级教程
 */
public class VideoActivityCreateClass extends BaseActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback {
    private SurfaceView surfaceView;
    private MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    //顶层布局
    private RelativeLayout basicLayout;
    private ImageView picture;
    private ImageButton playBackButton;
    private TextView layerText;
    /**
     * Becomes true at the end of playback and is never reset, so after one full viewing the back
     * control closes without the dialog.
     */
    private boolean completed = false;
    private ImageView baseVideoView;
    /**
     * Read from the intent's "tip" extra, which defaults to true when absent. A false value makes
     * the back control always close at once.
     */
    private boolean showTip = true;

    @Override
    public void checkUserClasses() {

    }

    @Override
    public void reportPageView(Context context) {
    }

    MediaPlayer createPlayer(int res) {
        return MediaPlayer.create(this, res);
    }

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
        } catch (Exception ex){
            ex.printStackTrace();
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
    public void onCompletion(MediaPlayer player) {
        // No looping is set, so this runs at the end of each full playback. The replay button
        // hides the layer again.
        completed = true;
        layerText.setVisibility(View.VISIBLE);
        playBackButton.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false means MediaPlayer also calls onCompletion after an error, which shows
        // the replay layer.
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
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
        // Example: a 1080-pixel screen, a dpToPx result of 360 and a 480x640 video give scale 1.5,
        // so the container becomes 720 wide and 960 high.
        int adjustVideoHeight = (int) Math.ceil(videoHeight * scale);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(adjustVideoWidth, adjustVideoHeight);
        // Unlike the auto-start screens, this screen applies the size to the top-level container
        // rather than to the surface view.
        basicLayout.setLayoutParams(layoutParams);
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
        mediaPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }


    @Override
    public void initViews() {
        super.initViews();
        //显示全屏图
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.video_surface3);

        //取是否提示已过值
        Intent intent = getIntent();
        // If reading the extra throws, the empty catch leaves showTip at true.
        if (null != intent) {
            try {
                showTip = intent.getBooleanExtra("tip", true);
            } catch (Exception e) {

            }
        }
        baseVideoView = (ImageView) findViewById(R.id.tv_bace_video);
        baseVideoView.setOnTouchListener(new ScaleTouchListener());
        baseVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!completed && showTip) {
                    // Stops playback first so the video does not keep running behind the dialog.
                    mediaPlayer.stop();
                    showSeeAgainDialog();
                } else {
                    finish();
                }
            }
        });
        basicLayout = (RelativeLayout) findViewById(R.id.rl_basic);
        layerText = (TextView) findViewById(R.id.tv_layer);

        picture = (ImageView) findViewById(R.id.iv_pic);
        picture.setImageResource(R.drawable.icon_create_class);


        playBackButton = (ImageButton) findViewById(R.id.ib_play_back);
        playBackButton.setOnTouchListener(new ScaleTouchListener());
        playBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layerText.setVisibility(View.GONE);
                playBackButton.setVisibility(View.GONE);
                // After completion, start() plays the video again from the beginning.
                mediaPlayer.start();
            }
        });

        surfaceView = (SurfaceView) findViewById(R.id.video_surface);
        //获取holder
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        //打开视频
        mediaPlayer = createPlayer(R.raw.create_class);
        // The completion listener drives the replay layer; the other listeners return without
        // acting.
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
    }

    @Override
    public void releaseResources() {
        // The player is released before the base class's own release.
        releasePlayer(mediaPlayer);
        super.releaseResources();
    }

    private void showSeeAgainDialog() {
        // The dialog is built empty, and its view is attached only after it is shown.
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .create();

        View view = View.inflate(getApplicationContext(), R.layout.dialog_see_again, null);

        TextView okButton = (TextView)view.findViewById(R.id.tv_know);
        okButton.setOnTouchListener(new ScaleTouchListener());
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener captures the dialog, dismisses it, then closes the whole screen.
                if (null != alertDialog) {
                    alertDialog.dismiss();
                }
                finish();
            }
        });


        // Touches outside do not close the dialog, but setCancelable(true) lets the back key
        // dismiss it. That leaves the screen open with the video stopped.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(true);
        alertDialog.show();
        // Set after show() because AlertDialog installs its own layout when first shown, which
        // would replace a view set earlier.
        alertDialog.setContentView(view);
    }
}
