/*
 * Builds and sends one multipart POST of audio files, images and text fields, with a progress
 * dialog on the main thread while a single worker thread does the work. upload posts the dialog
 * setup to the main looper and submits uploadFiles to the executor. uploadFiles may write
 * downsampled image copies to a temporary directory, wraps the body so that bytes written drive
 * progressBar, and returns the response body or a status text. mainHandler carries that result
 * back to the listener. progressBar, progressDialog and uploadFuture are shared between the two
 * threads.
 */
package com.jalvitro.network;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvitro.util.FileUploader;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.FileUtils;
import com.jalvitro.utils.ImageCompressor;

import constants.StorageUtil;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class MultipartUploader {
    private final Map<String, String> params;
    private final UploadListener listener;
    /**
     * Held weakly so a pending upload does not keep the context alive; each use re-reads it and
     * stops early when it has been collected.
     */
    private final WeakReference<Context> contextRef;
    private final ArrayList<String> imagePaths;
    private final ArrayList<String> audioPaths;
    /**
     * One worker thread, so repeated upload calls run their uploadFiles one after another.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AlertDialog progressDialog;
    private Future<?> uploadFuture;
    private ProgressBar progressBar;
    private long contentLength;
    /**
     * Filled by generateFileName in image order, so entry i names the temporary copy of imagePaths
     * entry i; uploadFiles clears it first so each run starts at index zero.
     */
    ArrayList<String> fileNames=new ArrayList<>();

    public interface UploadListener {
        void onResult(String result);
        void onStart();
        void onNoNetwork();
    }

    public MultipartUploader(Context context,
                             ArrayList<String> ImagePaths,
                             ArrayList<String> audioPaths,
                             Map<String, String> params,
                             UploadListener listener) {
        this.params = params;
        this.listener = listener;
        this.contextRef = new WeakReference<>(context);
        this.imagePaths = ImagePaths;
        this.audioPaths = audioPaths;
    }


    /**
     * Builds the name from the current millisecond time plus ".jpg" and appends it to fileNames
     * while holding a lock on the context; returns null without appending when the context is
     * gone.
     */
    private String generateFileName(String imagePath){
        Context context=contextRef.get();
        if(context==null) return  null;
        synchronized (context) {
            String fileName=System.currentTimeMillis() + ".jpg";
            fileNames.add(fileName);
            return fileName;
        }
    }

    /**
     * Blocks on the network call, so it runs on the executor thread. Text fields come from the
     * params argument, which upload fills from the field. A collected context gives "context null"
     * and nothing is sent.
     */
    public String uploadFiles(String url, Map<String, String> params) throws IOException {
        String finalStr = "";
        fileNames.clear();
        MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        Context context=contextRef.get();
        if( context==null) return "context null";

        String tempPath= StorageUtil.getDirectory(context, "temporary");
        // When hasEnoughStorage(20) is true, each image goes through saveDownsampledFile with 1080
        // and 1920 into the temporary directory; otherwise tempPath becomes null and the image
        // loop below sends the original files.
        if(new AndroidUtils().hasEnoughStorage(20))
        {
            ImageCompressor compressor=new ImageCompressor();
            for(int i=0;i<imagePaths.size();i++)
            {
                compressor.saveDownsampledFile(imagePaths.get(i),1080,1920,tempPath+"/"+generateFileName(imagePaths.get(i)));
            }
        }
        else{
            tempPath=null;
        }


        //添加录音
        if (audioPaths != null) {
            for (int i = 0; i < audioPaths.size(); i++) {
                File file = new File(audioPaths.get(i));
                okhttp3.RequestBody body = okhttp3.RequestBody.create(file, MediaType.parse("multipart/form-data"));
                multipartBodyBuilder.addFormDataPart("noteAudio", file.getName(), body);
            }
        }

        //添加图片
        for (int i = 0; i < imagePaths.size(); i++) {
            File file;
            // Relies on fileNames matching imagePaths index for index, as filled by the
            // downsampling loop above.
            if(tempPath!=null)
            {
                file=new File(tempPath+"/"+fileNames.get(i));
            }
            else {
                file = new File(imagePaths.get(i));
            }
            okhttp3.RequestBody body = okhttp3.RequestBody.create(file, MediaType.parse("multipart/form-data"));
            multipartBodyBuilder.addFormDataPart("noteImg", file.getName(), body);
        }

        for (Map.Entry<String, String> entry : params.entrySet()) {
            multipartBodyBuilder.addFormDataPart(entry.getKey(), entry.getValue());
        }
            //request process

            MultipartBody multipartBody = multipartBodyBuilder.build();
            contentLength = multipartBody.contentLength();

            RequestBody progRequestBody = new FileUploader.ProgressRequestBody(multipartBody, bytesWritten -> {
                // Percent written so far, for example 512 of 2048 bytes gives (512 / 2048f) * 100
                // = 25; the float cast keeps the division from truncating to 0.
                int progress = (int) ((bytesWritten / (float) contentLength) * 100);
                // The callback fires on the network thread, but the bar is a view, so the update
                // is posted to the main looper; progressBar can still be null if the dialog block
                // has not run.
                mainHandler.post(() -> {
                    if (progressBar != null) progressBar.setProgress(progress);
                    System.out.println("进度：" + progress + "/100");
                });
            });
            Request request = new Request.Builder().url(url).post(progRequestBody).build();
            okhttp3.Response response = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build()
                    .newCall(request)
                    .execute();

            // execute has returned, so the body, including any downsampled copies, has been sent
            // and the temporary directory can be emptied.
            new FileUtils().clearDirectory(StorageUtil.getDirectory(context, "temporary"));

            // An empty successful body becomes a fixed placeholder and any other outcome becomes
            // text with the response code, so the caller always gets a non-null string.
            if (response.isSuccessful() && response.body() != null) {
                String body = response.body().string();
                if (body.isEmpty()) {
                    body = "返回空";
                }
                finalStr = body;
            } else {
                finalStr = "响应码：" + response.code();
            }


        return finalStr;
    }

    /**
     * Returns silently without a live context. When called on the main thread, the posted block
     * runs only after upload returns, so uploadFuture is already set when that block calls
     * cancelUpload.
     */
    @SuppressLint("SetTextI18n")
    public void upload(String url) {

        Context context = contextRef.get();
        if (context == null) return;
        mainHandler.post(() -> {
            if (!NetworkUtils.isNetworkConnected(context)) {
                cancelUpload();
                listener.onNoNetwork();
                return;
            }

            //上传的时候需要显示进度条和进度数值
            listener.onStart();

            // 创建UI容器
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(50, 40, 50, 40);

            // 文本提示
            TextView text = new TextView(context);
            text.setText("Uploading Picture...");
            text.setPadding(0, 0, 0, 20);
            layout.addView(text);

            // 进度条
            //使用Horizontal可以支持进度提示
            progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            progressBar.setMax(100);
            layout.addView(progressBar);

            // 创建Dialog
            progressDialog = new AlertDialog.Builder(context)
                    .setTitle("上传中")
                    .setView(layout)
                    .setCancelable(false) // 无法取消
                    .create();

            progressDialog.show();

        });

        // 提交任务
        uploadFuture = executor.submit(() -> {
            String result;
            try {
                result = uploadFiles(url, params);
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
                result = "有异常：" + e.getMessage();
            }

            String finalResult = result;
            mainHandler.post(() -> {

                if (contextRef.get() != null && listener != null) {
                    listener.onResult(finalResult);
                }
                if (progressDialog != null) progressDialog.dismiss();
            });

            return result;
        });
    }

    /**
     * Does nothing before a task is submitted or once it has finished; otherwise cancel(true)
     * interrupts the worker if it is running.
     */
    public void cancelUpload() {
        if (uploadFuture != null && !uploadFuture.isDone()) {
            uploadFuture.cancel(true);
        }
    }
}
