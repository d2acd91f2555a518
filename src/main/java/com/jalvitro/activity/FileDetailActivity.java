/*
 * Shows one file passed in through the launching Intent and picks a viewer from its type. Images
 * go into a zoomable view, mp4 into an embedded video player and mp3/amr into a tap-to-play audio
 * control. Other documents are downloaded by the system DownloadManager into a "file" folder and
 * then opened. A ContentObserver on the downloads provider calls updateDownloadProgress, which
 * redraws the progress bar and opens the file once the download succeeds. PDFs are copied into
 * internal storage and shown by bundled PDF.js in a WebView, with an external-viewer fallback. Two
 * buttons ask the server to email the file or save it to a disk.
 */
package com.jalvitro.activity;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.webkit.WebViewAssetLoader;

import com.jalvitro.R;
import com.jalvitro.bean.NormalFile;
import com.jalvitro.bean.User;
import com.jalvitro.getdata.FileEmailSender;
import com.jalvitro.getdata.PageLogApi;
import com.jalvitro.getdata.TeacherInfoUploadApi;
import com.jalvitro.util.ResponseUtil;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.AudioPlayer;
import com.jalvitro.utils.ImageLoaderHelper;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.PhoneFormatter;
import com.jalvitro.utils.PreferenceHelper;
import com.jalvitro.utils.ShareNotifier;
import com.jalvitro.utils.ZoomImageView;
import com.jalvitro.videoplayer.MyVideoPlayer;
import com.jalvitro.videoplayer.PlayerHolder;
import com.jalvitro.videoplayer.ScreenModel;
import com.jalvitro.videoplayer.VideoPlayerManager;

import constants.StorageUtil;
import app.db.UserDao;
import app.media.FrameListener;

import java.io.File;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Views are looked up in onCreate before showFileInfo runs. The download fields (downloadManager,
 * downloadId, downloadObserver) are only set once startDownload has been called.
 */
public class FileDetailActivity extends BaseActivity implements OnClickListener {
    /**
     * Read from the "file" Intent extra; when it stays null, showFileInfo only logs and the screen
     * shows none of the viewers.
     */
    private NormalFile normalFile;
    /**
     * Read from the Intent and only forwarded to sendFileEmail in requestSaveToDisk.
     */
    private String noteId, commentId;
    /**
     * Defaults to 0 when the Intent has no "messageType" extra; only forwarded to sendFileEmail.
     */
    private int messageType;
    private TextView sendEmailButton, sendDiskButton;
    private LinearLayout downloadLayout;
    private ImageView fileIcon;
    private TextView fileNameView, downloadBar, downloadBytesView;
    private DownloadManager downloadManager;
    /**
     * Id returned by DownloadManager.enqueue; updateDownloadProgress filters its query by it, so
     * it stays 0 until a download has been enqueued.
     */
    private long downloadId;
    /**
     * Registered in startDownload and unregistered in releaseResources; null when no download was
     * started.
     */
    private DownloadObserver downloadObserver;
    /**
     * Progress bar width in pixels when the download is complete. For example, if dpToPx(100)
     * gives 300 on a 1080-pixel-wide screen, the bar spans at most 780 pixels.
     */
    private int barMaxWidth;
    private AndroidUtils deviceUtil;
    /**
     * webFrame is the outer frame made visible for images and PDFs; webViewLayout is the inner
     * container that receives the ZoomImageView or the PDF WebView.
     */
    private RelativeLayout webFrame, webViewLayout;
    private ProgressBar loadingBar;

    private RelativeLayout videoContainer;
    private MyVideoPlayer videoPlayer;
    private LinearLayout audioContainer;
    private TextView audioNameView, playTextView;
    /**
     * Sanitized file name with extension, set in showFileInfo before hasLocalFile, getLocalFile or
     * openLocalFile are used. It stays null when showFileInfo returns early.
     */
    private String localFileName;
    /**
     * Id of the signed-in user from preferences, "" when absent; used to look up and update the
     * local User record.
     */
    private String userId;

    private ImageLoaderHelper imageLoader;

    @Override
    public void reportPageView(Context context){
        // Passes this screen's page name to PageLogApi.
        PageLogApi.logPage(context, "File details");
    }

    @Override
    public void releaseResources() {
        super.releaseResources();
        // Detaches the ZoomImageView or PDF WebView that showFileInfo or showPdfInWebView put into
        // the container.
        if (null!= webViewLayout) webViewLayout.removeAllViews();
        // The observer only exists if startDownload got far enough to create it, so the guard
        // avoids unregistering null.
        if (null != downloadObserver) {
            this.getContentResolver().unregisterContentObserver(downloadObserver);
        }
    }

    @Override
    public void onResumeHook() {
        super.onResumeHook();
    }

    @Override
    public void onPauseHook() {
        super.onPauseHook();
    }

    @Override
    public void onStopHook() {
        super.onStopHook();
        // Both players are reached through shared singletons rather than fields, so playback is
        // stopped and paused here when the screen stops.
        AudioPlayer.getInstance(getApplicationContext()).stop();
        VideoPlayerManager.getInstance().pause();
    }

    @Override
    public void onBackPressed() {
        // While the video is full screen, Back leaves full screen instead of closing the screen.
        if (PlayerHolder.getInstance().getScreenModel() == ScreenModel.MODEL_FULL) {
            PlayerHolder.getInstance().getCurrentPlayer().toggleFullScreen(FileDetailActivity.this);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.tv_file_detail_send_to_email:
                // Looks up the local User record. A missing record or an empty email opens the
                // dialog, which saves a new address and then sends. Otherwise the file goes to the
                // stored email with an empty sendType.
                UserDao userDao = new UserDao(getApplicationContext());
                User user = userDao.queryUser(userId);
                if (null == user || null == user.email || user.email.equals("")) {
                    showEmailDialog();
                } else {
                    requestSaveToDisk(getApplicationContext(), user.email, "");
                }
                break;
            case R.id.tv_file_detail_send_to_disk:
                // Saving to disk sends an empty email with sendType "1"; the email branch passes
                // "" instead.
                requestSaveToDisk(getApplicationContext(), "", "1");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView.setWebContentsDebuggingEnabled(true);
        setContentView(R.layout.activity_file_detail);
        userId = PreferenceHelper.getString(this, "userId", "");

        findViewById(R.id.rl_back).setOnClickListener(this);
        TextView titleText = (TextView) findViewById(R.id.tv_title_center);
        titleText.setText(getResources().getString(R.string.detail));
        sendEmailButton = (TextView) findViewById(R.id.tv_file_detail_send_to_email);
        sendEmailButton.setOnClickListener(this);
        sendDiskButton = (TextView) findViewById(R.id.tv_file_detail_send_to_disk);
        sendDiskButton.setOnClickListener(this);
        downloadLayout = (LinearLayout) findViewById(R.id.ll_file_detail_download);
        fileIcon = (ImageView) findViewById(R.id.iv_file_detail_icon);
        fileNameView = (TextView) findViewById(R.id.tv_file_detail_filename);
        downloadBar = (TextView) findViewById(R.id.tv_file_detail_download_progress);
        downloadBytesView = (TextView) findViewById(R.id.tv_file_detail_download_bytes);
        deviceUtil = new AndroidUtils();
        // Computed once here; updateDownloadProgress scales the bar against it.
        barMaxWidth = deviceUtil.getScreenWidth(this) - deviceUtil.dpToPx(getApplicationContext(), 100.0F);

        webFrame = (RelativeLayout) findViewById(R.id.fl_webview);
        webViewLayout = findViewById(R.id.rl_webview);
        loadingBar = (ProgressBar) findViewById(R.id.progressBar);

        //视频展示
        videoContainer = findViewById(R.id.rl_video);
        videoPlayer = (MyVideoPlayer) findViewById(R.id.videoplayer);

        //音频播放
        audioContainer = (LinearLayout) findViewById(R.id.ll_audio);
        audioNameView = (TextView) findViewById(R.id.tv_audio_filename);
        playTextView = (TextView) findViewById(R.id.tv_play);

        // The loader must be initialized before showFileInfo calls displayBigImage on it.
        imageLoader = new ImageLoaderHelper(getApplicationContext());
        imageLoader.init();

        // Runs last because it touches every view found above.
        showFileInfo();
    }

    /**
     * Reads the Intent extras, then routes on fileType. Images, mp4, mp3/amr, zip and unknown
     * types return early. Known document types only set the icon and fall through to the
     * local-file-or-download step. A null fileType skips the routing and goes straight to that
     * step.
     */
    private void showFileInfo() {
        Intent intent = getIntent();
        if (null != intent) {
            // Any exception while reading extras is swallowed; fields read before the failure keep
            // their values, so normalFile may still be null below.
            try {
                normalFile = (NormalFile) intent.getSerializableExtra("file");
                noteId = intent.getStringExtra("noteId");
                commentId = intent.getStringExtra("commentId");
                messageType = intent.getIntExtra("messageType", 0);

                // Defaults to true, so the disk button is hidden only when the caller passes
                // false.
                boolean showSecondButton = intent.getBooleanExtra("showSecondButton", true);
                if (!showSecondButton) sendDiskButton.setVisibility(View.GONE);
            } catch (Exception e) {
            }
            if (null != normalFile) {
                if (null != normalFile.fileType) {
                    // Image, video, audio and zip checks ignore case. The document checks further
                    // down use equals, so a type such as "PDF" misses them and ends in the
                    // unknown-type branch.
                    if (normalFile.fileType.equalsIgnoreCase("jpg") || "jpeg".equalsIgnoreCase(normalFile.fileType) || normalFile.fileType.equalsIgnoreCase("png")) {
                        // Images are shown directly from their URL, so the download layout is
                        // hidden and nothing is saved locally.
                        downloadLayout.setVisibility(View.GONE);
                        webFrame.setVisibility(View.VISIBLE);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        ZoomImageView imageView = new ZoomImageView(FileDetailActivity.this);
                        imageView.setLayoutParams(params);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        webViewLayout.addView(imageView);
                        imageLoader.displayBigImage(normalFile.url, imageView, new ImageLoaderHelper.BitmapLoadedListener() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap) {
                                // The spinner is hidden only from this callback, which fires once
                                // the bitmap has loaded.
                                loadingBar.setVisibility(View.GONE);
                            }
                        });
                        return;
                    }
                    //视频文件
                    if (normalFile.fileType.equalsIgnoreCase("mp4")) {
                        downloadLayout.setVisibility(View.GONE);
                        videoContainer.setVisibility(View.VISIBLE);
                        String videoPath = null;

                        // With a null or empty URL, the video container is shown but no player is
                        // prepared.
                        if (null != normalFile.url && !normalFile.url.equals("")) {
                            if (normalFile.url.contains("file.storage.example")) {
                                videoPath = normalFile.url.substring(normalFile.url.lastIndexOf('/') + 1, normalFile.url.indexOf("?"));
                            } else {
                                videoPath = normalFile.url.substring(normalFile.url.lastIndexOf('/') + 1);
                            }
                            // URLEncoder turns spaces into "+", so they are rewritten to "%20".
                            // For example, "my clip.mp4" becomes "my%20clip.mp4". String.replace
                            // swaps every occurrence of the segment in the URL.
                            String encodeUrl = normalFile.url.replace(videoPath, URLEncoder.encode(videoPath).replaceAll("\\+", "%20"));
                            // The frame callback is left empty; the player is prepared with the
                            // encoded URL and the file's id.
                            videoPlayer.prepareWithThumbnail(FileDetailActivity.this, encodeUrl, new FrameListener() {
                                @Override
                                public void onFrame(Bitmap bitmap, int duration, int position) {

                                }
                            }, false, normalFile.fileId);
                        }
                        return;
                    }
                    // 音频文件
                    if (normalFile.fileType.equalsIgnoreCase("mp3") || normalFile.fileType.equalsIgnoreCase("amr")) {
                        downloadLayout.setVisibility(View.GONE);
                        audioContainer.setVisibility(View.VISIBLE);
                        // The same name and URL encoding as the video branch; the URL is only used
                        // when the play label is tapped.
                        if (null != normalFile.fileName) audioNameView.setText(normalFile.fileName);
                        // With a null URL, the audio panel shows but the play label has no click
                        // listener.
                        if (null != normalFile.url){
                            String subPath;
                            String encodeUrl;
                            if (normalFile.url.contains("file.storage.example")) {
                                subPath = normalFile.url.substring(normalFile.url.lastIndexOf('/') + 1, normalFile.url.indexOf("?"));
                            } else {
                                subPath = normalFile.url.substring(normalFile.url.lastIndexOf('/') + 1);
                            }
                            encodeUrl = normalFile.url.replace(subPath, URLEncoder.encode(subPath).replaceAll("\\+", "%20"));
                            // Each tap hands the URL to the shared AudioPlayer. The callbacks
                            // switch the label between the play text in green and the pause text
                            // in red.
                            playTextView.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AudioPlayer.getInstance(getApplicationContext()).play(encodeUrl, new MediaPlayer.OnPreparedListener() {
                                        @Override
                                        public void onPrepared(MediaPlayer mp) {

                                        }
                                    }, new MediaPlayer.OnErrorListener() {
                                        @Override
                                        public boolean onError(MediaPlayer mp, int what, int extra) {
                                            playTextView.setText(getResources().getString(R.string.click_play));
                                            playTextView.setTextColor(Color.parseColor("#26C972"));
                                            // On error and on completion, the label is reset and
                                            // the singleton's mPaused flag is cleared together.
                                            AudioPlayer.getInstance(getApplicationContext()).mPaused = false;
                                            // Returning true marks the error as handled, so
                                            // MediaPlayer does not also call the completion
                                            // listener.
                                            return true;
                                        }
                                    }, new MediaPlayer.OnCompletionListener() {
                                        @Override
                                        public void onCompletion(MediaPlayer mp) {
                                            playTextView.setText(getResources().getString(R.string.click_play));
                                            playTextView.setTextColor(Color.parseColor("#26C972"));
                                            AudioPlayer.getInstance(getApplicationContext()).mPaused = false;
                                        }
                                    }, new AudioPlayer.PlaybackListener() {
                                        @Override
                                        public void onPlay() {
                                            playTextView.setText(getResources().getString(R.string.click_pause));
                                            playTextView.setTextColor(Color.parseColor("#ff5555"));
                                        }

                                        @Override
                                        public void onPause() {
                                            playTextView.setText(getResources().getString(R.string.click_play));
                                            playTextView.setTextColor(Color.parseColor("#26C972"));
                                        }
                                    });
                                }
                            });
                        }

                        return;
                    }
                    //文档文件
                    if ("xlsx".equals(normalFile.fileType) || "xls".equals(normalFile.fileType)) {
                        fileIcon.setImageResource(R.drawable.icon_excel);
                    } else if ("docx".equals(normalFile.fileType) || "doc".equals(normalFile.fileType)) {
                        fileIcon.setImageResource(R.drawable.icon_word);
                    } else if ("pptx".equals(normalFile.fileType) || "ppt".equals(normalFile.fileType)) {
                        fileIcon.setImageResource(R.drawable.icon_ppt);
                    } else if ("pdf".equals(normalFile.fileType)) {
                        fileIcon.setImageResource(R.drawable.icon_pdf);
                    } else if ("txt".equals(normalFile.fileType)) {
                        fileIcon.setImageResource(R.drawable.icon_txt);
                    } else {
                        // Zip and unrecognized types show the name and a cannot-open toast, and
                        // return without downloading.
                        if ("zip".equalsIgnoreCase(normalFile.fileType))
                            fileIcon.setImageResource(R.drawable.icon_zip);
                        else
                            fileIcon.setImageResource(R.drawable.icon_unknow);
                        if (null != normalFile.fileName)
                            fileNameView.setText(normalFile.fileName);
                        ShareNotifier.getInstance().showLongToast(FileDetailActivity.this, getResources().getString(R.string.can_not_open));

                        return;
                    }
                }
                // Reached for the document types above and whenever fileType is null.
                if (null != normalFile.fileName) {
                    fileNameView.setText(normalFile.fileName);
                    // Appends "." plus the type unless the name already ends with it. For example,
                    // "report" with type "pdf" becomes "report.pdf", while "report.pdf" is kept.
                    // The test has no dot, so "mypdf" with type "pdf" is also kept as is.
                    if (null == normalFile.fileType || normalFile.fileName.endsWith(normalFile.fileType)) {
                        localFileName = toLocalFileName(normalFile.fileName);
                    } else {
                        localFileName = toLocalFileName(normalFile.fileName + "." + normalFile.fileType);
                    }

                    if (null != normalFile.url) {
                        LogUtils.logInfo(getClass(), "文件路径为:" + normalFile.url);
                        // An earlier finished download with the same local name is opened directly
                        // instead of downloading again.
                        if (hasLocalFile()) {
                            openLocalFile();
                        } else {
                            startDownload();
                        }
                    } else {
                        LogUtils.logInfo(getClass(), "文件路径为空");
                    }

                } else {
                    LogUtils.logInfo(getClass(), "文件名为空");
                }
            } else {
                LogUtils.logInfo(getClass(), "文件为空");
            }
        }
    }

    /**
     * Enqueues a DownloadManager request for the encoded URL into the app's external "file"
     * directory. It first registers the observer that follows its progress. Any exception is only
     * logged.
     */
    private void startDownload() {
        try {
            //兼容性判断
            int enabledState = getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
            if (enabledState != PackageManager.COMPONENT_ENABLED_STATE_DEFAULT && enabledState != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                ShareNotifier.getInstance().showLongToast(getApplicationContext(), "下载管理器被禁用, 无法打开文件");
                return;
            }
            String subPath;
            // Same last-segment logic as the video branch, so the file name part can be
            // percent-encoded before parsing.
            if (normalFile.url.contains("file.storage.example")) {
                subPath = normalFile.url.substring(normalFile.url.lastIndexOf('/') + 1, normalFile.url.indexOf("?"));
            } else {
                subPath = normalFile.url.substring(normalFile.url.lastIndexOf('/') + 1);
            }
            // The Handler is built on the calling thread, which is the UI thread when reached from
            // onCreate. onChange therefore runs where it may update the views.
            downloadObserver = new DownloadObserver(new Handler());
            // notifyForDescendants is true, so changes to any entry under my_downloads trigger the
            // observer; updateDownloadProgress narrows the query to downloadId.
            getContentResolver().registerContentObserver(Uri.parse("content://downloads/my_downloads"), true, downloadObserver);
            downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            String encodeUrl = normalFile.url.replace(subPath, URLEncoder.encode(subPath).replaceAll("\\+", "%20"));
            //设置下载源
            Uri downloadUri = Uri.parse(encodeUrl);
            //设置下载文件存放路径
            DownloadManager.Request request = new DownloadManager.Request(downloadUri);
            // hasLocalFile and getLocalFile look in StorageUtil.getDirectory(this, "file"), which
            // must be this same folder for a finished download to be found.
            request.setDestinationInExternalFilesDir(FileDetailActivity.this, "file", localFileName);
            request.allowScanningByMediaScanner(); //表示允许MediaScanner扫描到这个文件，默认不允许。
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN); //通知显示方式
            // The returned id identifies this request in later queries.
            downloadId = downloadManager.enqueue(request);
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "下载文件异常: " + e.getMessage());
        }
    }

    /**
     * Replaces both slash kinds with "_" so the name stays a single path segment. A bare "." or
     * ".." becomes "_" or "__". For example, "a/b\\c.pdf" becomes "a_b_c.pdf".
     */
    private static String toLocalFileName(String name) {
        String fileName = name.replace('/', '_').replace('\\', '_');
        if (".".equals(fileName) || "..".equals(fileName)) {
            fileName = fileName.replace('.', '_');
        }
        return fileName;
    }

    private boolean hasLocalFile() {
        // Requires localFileName to be set; it is checked both before downloading and when a
        // finished download is reported.
        return getLocalFile().exists();
    }

    private File getLocalFile() {
        return new File(StorageUtil.getDirectory(this, "file"), localFileName);
    }

    /**
     * Hiding the download layout first also stops updateDownloadProgress from opening the file
     * again on later change notifications.
     */
    private void openLocalFile() {
        downloadLayout.setVisibility(View.GONE);
        File localFile = getLocalFile();
        if (!localFile.exists()) {
            ShareNotifier.getInstance().showLongToast(this, "文件不存在，无法打开");
            return;
        }

        // Takes the text after the last dot, lowercased, so "Report.PDF" gives "pdf". A name
        // without a dot gives the whole name, lowercased.
        String fileExtension = localFileName.substring(localFileName.lastIndexOf(".") + 1).toLowerCase();
        String mimeType = AndroidUtils.getMimeType(fileExtension);

        // 1. PDF：用内置 PDF.js 在 WebView 中打开
        if ("pdf".equals(fileExtension)) {
            showPdfInWebView(localFile, localFileName);
            return;
        }

        // 2. 其他文件：用系统默认应用打开
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The authority must match a FileProvider declared by the app; getUriForFile throws
            // when the file is outside its configured paths, and that lands in the catch.
            Uri contentUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", localFile);
            intent.setDataAndType(contentUri, mimeType != null ? mimeType : "*/*");
            // Lets the receiving app read the content URI without its own storage permission.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } catch (Exception e) {
            ShareNotifier.getInstance().showLongToast(this, "无法打开该文件，请尝试下载相关应用");
        }
    }

    /**
     * 使用 WebView + 内置 PDF.js 打开本地 PDF。
     */
    private void showPdfInWebView(final File pdfFile, String fileName) {
        // A new WebView is built on each call; JavaScript is required for PDF.js, and zoom uses
        // pinch gestures without the on-screen buttons.
        WebView pdfWebView = new WebView(this);
        WebSettings settings = pdfWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // No caching, so reopening a file always loads fresh bytes.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        WebView.setWebContentsDebuggingEnabled(true);
        File fileDir = new File(getFilesDir(), "file");
        // PDF.js is served from assets under a virtual https origin, and "/local-pdf/" maps to
        // getFilesDir()/file. The download lands in the external "file" folder, which the loader
        // may not serve, so the PDF is copied into that internal directory under fileName.
        try {
            // mkdirs returns false when the folder already exists, which is harmless here.
            fileDir.mkdirs();
            java.io.InputStream in = new java.io.FileInputStream(pdfFile);
            java.io.OutputStream out = new java.io.FileOutputStream(new File(fileDir, fileName));
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns -1 or 0, overwriting any earlier copy with
            // the same name.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            in.close();
            out.close();
        } catch (java.io.IOException e) {
            // If the copy fails, the PDF goes to an external viewer instead of the WebView.
            openPdfExternally(pdfFile);
            return;
        }
        // The virtual origin lets the viewer fetch the PDF as a same-origin request. "/local-pdf/"
        // maps a request path to a file under fileDir, so "/local-pdf/report.pdf" reads
        // fileDir/report.pdf.
        final WebViewAssetLoader assetLoader = new WebViewAssetLoader.Builder()
                .setDomain("appassets.androidplatform.net")
                .setHttpAllowed(true)
                .addPathHandler("/pdfjs/", new WebViewAssetLoader.AssetsPathHandler(this))
                .addPathHandler("/pdfjs/web/", new WebViewAssetLoader.AssetsPathHandler(this))
                .addPathHandler("/local-pdf/", new WebViewAssetLoader.InternalStoragePathHandler(this, fileDir))
                .build();

        pdfWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The spinner is hidden once the viewer page finishes loading.
                loadingBar.setVisibility(View.GONE);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Every request is offered to the asset loader; a null result for paths it does
                // not handle lets the WebView load them normally.
                return assetLoader.shouldInterceptRequest(request.getUrl());
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any load error reported here switches to an external viewer with the original
                // downloaded file.
                openPdfExternally(pdfFile);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                // onReceivedHttpError is also called for subresources, so an HTTP error on any
                // viewer asset triggers the external fallback.
                openPdfExternally(pdfFile);
            }
        });

        try {
            // Uri.encode also escapes "/", so "my report.pdf" gives
            // file=%2Flocal-pdf%2Fmy%20report.pdf, which the viewer decodes back to the
            // asset-loader path.
            String viewerUrl = "https://appassets.androidplatform.net/pdfjs/web/viewer.html?file="
                    + Uri.encode("/local-pdf/" + fileName);
            pdfWebView.loadUrl(viewerUrl);
            // Clears whatever the container held before, such as an earlier WebView, so only one
            // viewer is shown; the viewer's frame is hidden until a viewer is shown.
            webFrame.setVisibility(View.VISIBLE);
            // Same view as the webViewLayout field.
            ViewGroup webContainer = (RelativeLayout) findViewById(R.id.rl_webview);
            webContainer.removeAllViews();
            webContainer.addView(pdfWebView, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } catch (Exception e) {
            openPdfExternally(pdfFile);
        }
    }

    /**
     * Hands the PDF to another app through the FileProvider URI; a toast shows when no app can
     * open it or the URI cannot be built.
     */
    private void openPdfExternally(File pdfFile) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", pdfFile);
            intent.setDataAndType(contentUri, "application/pdf");
            startActivity(intent);
        } catch (Exception e) {
            ShareNotifier.getInstance().showLongToast(this, "无法打开PDF文件，请安装PDF阅读器");
        }
    }

    /**
     * Queries the DownloadManager row for downloadId, scales the bar width by the bytes done and
     * opens the file once the status is successful.
     */
    private void updateDownloadProgress() {
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor cursor = null;
        try {
            cursor = downloadManager.query(query);
            if (cursor != null && cursor.moveToFirst()) {
                int downloadedBytes = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                // Total size can be -1 before the server reports it; the division below is guarded
                // so the bar then stays at width 0.
                int totalBytes = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                int statusColumnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                // Uses -1 when the status column is missing, which never matches
                // STATUS_SUCCESSFUL.
                int status = statusColumnIndex >= 0 ? cursor.getInt(statusColumnIndex) : -1;
                // 用 long 计算，避免大文件时乘法溢出
                int barWidth = totalBytes > 0 ? (int) ((long) barMaxWidth * downloadedBytes / totalBytes) : 0;
                // The bar is 5 dp tall; only its width follows progress.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(barWidth, new AndroidUtils().dpToPx(getApplicationContext(), 5.0F));
                downloadBar.setLayoutParams(params);
                downloadBytesView.setText("正在下载：" + downloadedBytes + "/" + totalBytes);
                // The visibility check makes this run once, because openLocalFile hides
                // downloadLayout; hasLocalFile confirms the file is on disk first.
                if (DownloadManager.STATUS_SUCCESSFUL == status && downloadLayout.getVisibility() == View.VISIBLE && hasLocalFile()) {
                    openLocalFile();
                }
            }
        } finally {
            if (cursor != null) {
                // The cursor is closed on every path, including when the query throws.
                cursor.close();
            }
        }

    }

    /**
     * Reacts to downloads-provider changes by re-querying progress; it is bound to the outer
     * activity, whose fields it reads.
     */
    private class DownloadObserver extends ContentObserver {

        private DownloadObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // selfChange and uri are ignored; every notification triggers a full query by
            // downloadId.
            updateDownloadProgress();
        }
    }

    /**
     * Asks the server to send the file identified by noteId, commentId, fileId and messageType. An
     * empty email plus sendType "1" means disk; an address plus sendType "" means email. The
     * timestamp is seconds since the epoch.
     */
    private void requestSaveToDisk(final Context context, String email, String sendType) {
        int dateTimestamp = (int) (System.currentTimeMillis() / 1000);
        FileEmailSender sender = new FileEmailSender(context);
        sender.sendFileEmail("", noteId, commentId, normalFile.fileId, messageType, new AndroidUtils().getVersionName(context), dateTimestamp, "1", sendType, new FileEmailSender.FileEmailCallback() {
            @Override
            public void onStart() {
                // The saving dialog opens when the request starts; showDialogMessage below reports
                // the outcome.
                showDialog(getString(R.string.saving), null);
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // optInt returns 0 when the key is missing, so a response without
                    // responseStatus counts as success.
                    if (json.optInt("responseStatus") == 0) {
                        showDialogMessage(1, ResponseUtil.getResponseMessage(json));
                    } else {
                        showDialogMessage(2, ResponseUtil.getErrorMessage(json));
                    }
                } catch (Exception e) {
                    // A response that is not valid JSON is reported as a failed save.
                    showDialogMessage(2, getString(R.string.save_failed));
                }
            }

            @Override
            public void onFinish() {
                ShareNotifier.getInstance().showShortToast(context, context.getResources().getString(R.string.no_network));
            }
        });
    }

    /**
     * Custom dialog asking for an email address. Only a valid address dismisses it and leads to
     * updateUserEmail; Cancel just closes it.
     */
    private void showEmailDialog() {
        final AlertDialog emailDialog = new AlertDialog.Builder(this).create();
        View view2 = View.inflate(this, R.layout.dialog_edit_email2, null);
        final EditText etEmail = (EditText) view2.findViewById(R.id.et_email);
        View tvCancle = view2.findViewById(R.id.tv_cancle);
        View tvOk = view2.findViewById(R.id.tv_ok);

        tvCancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != emailDialog)
                    emailDialog.dismiss();
            }
        });
        tvOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final String emailStr = etEmail.getText().toString();
                // An invalid address keeps the dialog open and shows a format-error toast.
                if (PhoneFormatter.isValidEmail(emailStr)) {
                    if (null != emailDialog) {
                        emailDialog.dismiss();
                    }
                    final Handler handler = new Handler();
                    // The upload starts 200 ms after the dismiss, posted on a Handler of the UI
                    // thread.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updateUserEmail(emailStr);
                        }
                    }, 200);

                } else {
                    ShareNotifier.getInstance().showShortToast(getApplicationContext(), getResources().getString(R.string.email_format_error));
                }
            }
        });

        emailDialog.setCanceledOnTouchOutside(false); // 点击屏幕不消失
        emailDialog.setView(new EditText(this)); // 让键盘显示
        emailDialog.show();
        // The custom layout replaces the dialog window's content after show(), so the placeholder
        // EditText is never displayed.
        emailDialog.getWindow().setContentView(view2);
    }

    /**
     * Uploads the new address and handles the server reply in onError, where a responseStatus of 0
     * counts as success. On success, the address and modification time are saved to the local User
     * record and the send is retried. onSuccess does nothing.
     */
    private void updateUserEmail(final String email) {
        final int timeSecond = (int) (System.currentTimeMillis() / 1000);
        TeacherInfoUploadApi api = new TeacherInfoUploadApi(getApplicationContext());
        // Only the timestamp and email carry values; every other text field is passed as "".
        api.uploadTeacherInfo("", timeSecond, "", email, "", "", "", "", "", new TeacherInfoUploadApi.TeacherInfoUploadCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(String response) {
                try {
                    JSONObject jobj = new JSONObject(response);
                    int responseStatus = jobj.optInt("responseStatus");
                    if (responseStatus == 0) {
                        //修改成功
                        ContentValues values = new ContentValues();
                        // Stores the same second-based timestamp that was sent to the server.
                        values.put("modify_time", timeSecond); //修改时间时间戳
                        values.put("email", email);
                        UserDao userDao1 = new UserDao(getApplicationContext());
                        // With the email now stored locally, a later tap on the email button skips
                        // the dialog.
                        userDao1.updateUser(userId, values);

                        // Sends the file to the new address with an empty sendType, as in the
                        // email branch of onClick.
                        requestSaveToDisk(getApplicationContext(), email, "");
                    } else {
                        ShareNotifier.getInstance().showLongToast(FileDetailActivity.this, ResponseUtil.getErrorMessage(jobj));
                    }
                } catch (Exception e) {
                    // Unparsable responses are logged and reported with the email-update failure
                    // message.
                    LogUtils.logInfo(getClass(), "修改用户信息异常：" + e.getMessage());
                    ShareNotifier.getInstance().showLongToast(FileDetailActivity.this, getResources().getString(R.string.email_format_failed));
                }
            }

            @Override
            public void onComplete() {
                ShareNotifier.getInstance().showShortToast(FileDetailActivity.this, getApplicationContext().getResources().getString(R.string.no_network));
            }
        });
    }

}
