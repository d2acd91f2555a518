/*
 * Downloads remote files into local storage on a shared OkHttp client and reports the results on
 * the main thread. Each public loader works out a file name and a download URL from its input and
 * rejects names that contain a ".." segment. If the target file already exists it returns at once;
 * otherwise it calls downloadFile, which posts every outcome through the main Looper. Avatar
 * requests, and image requests from both downloadOriginal and loadImage, keep per-instance lists
 * of URLs in flight, so a repeated request is dropped until the first one finishes or fails. Voice
 * and generic file saves have no such guard.
 */
package com.jalvitro.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jalvitro.activity.BaseApplication;
import com.jalvitro.network.ApiEndpoints;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FileDownloader {
    /**
     * One client is shared by every instance; volatile lets the double-checked initialization
     * below publish a fully built client to other threads.
     */
    private static volatile OkHttpClient client;

    /**
     * Holds the raw imgUrl values of avatar downloads in progress; entries are added just before
     * the request and removed in both callbacks, which run on the main thread.
     */
    private final ArrayList<String> avatarLoading = new ArrayList<>();
    /**
     * Shared by downloadOriginal and loadImage, so a URL pending in one method also blocks the
     * same URL in the other.
     */
    private final ArrayList<String> originalLoading = new ArrayList<>();

    public FileDownloader() {
        try {
            // Only the first instance builds the client; the second null check inside the lock
            // stops two threads that both passed the outer check from each building one.
            if (client == null) {
                synchronized (FileDownloader.class) {
                    if (client == null) {
                        client = new OkHttpClient.Builder().build();
                    }
                }
            }
        } catch (Exception ex) {
            LogUtils.logInfo(getClass(), "FileDownLoad构造-异常:" + ex.getMessage());
        }
    }

    /**
     * Returns false for null or when any segment, split on forward or back slashes, equals "..";
     * e.g. "a/../b" fails while "a..b" and "img/x.png" pass.
     */
    private static boolean isRelativeName(String fileName) {
        if (fileName == null) {
            return false;
        }
        for (String part : fileName.split("[/\\\\]")) {
            if (part.equals("..")) {
                return false;
            }
        }
        return true;
    }

    /**
     * For each request, downloadFile posts one of these methods to the main thread.
     */
    private interface DownloadCallback {
        void onSuccess(String filePath);

        void onFailure();
    }

    /**
     * Enqueues an asynchronous GET; OkHttp calls back on a worker thread, so each outcome is
     * posted to the main Looper and callers' callbacks run there.
     */
    private void downloadFile(String url, String savePath, DownloadCallback callback) {
        Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                new Handler(Looper.getMainLooper()).post(callback::onFailure);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // A non-2xx status or a missing body is reported as a failure, and nothing is
                // written.
                if (response.isSuccessful() && response.body() != null) {
                    File file = new File(savePath);
                    try {
                        File parentDir = file.getParentFile();
                        if (parentDir != null && !parentDir.exists()) {
                            parentDir.mkdirs();
                        }
                        try (FileOutputStream fos = new FileOutputStream(file)) {
                            // bytes() reads the whole body into memory, then it is written in one
                            // call; try-with-resources closes the stream before success is posted.
                            fos.write(response.body().bytes());
                        }
                        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(savePath));
                    } catch (Exception ex) {
                        // A partly written file is removed so that the exists() shortcut in the
                        // loaders never treats it as a finished download later.
                        if (file.exists()) {
                            file.delete();
                        }
                        new Handler(Looper.getMainLooper()).post(callback::onFailure);
                    }
                } else {
                    new Handler(Looper.getMainLooper()).post(callback::onFailure);
                }
            }
        });
    }


    public interface ImageLoadListener {
        void onLoaded(String filePath);
    }

    /**
     * Accepts either a full URL, whose text after the last "/" becomes the file name, or a bare
     * name appended to ApiEndpoints.baseUrl + uploadPath. The listener is called synchronously
     * when the file already exists, later on the main thread after a successful download, and not
     * at all on failure or for a duplicate request.
     */
    public void loadAvatar(String imgUrl, ImageLoadListener listener) {
        // A duplicate call while the same URL is pending returns without notifying its own
        // listener.
        if (avatarLoading.contains(imgUrl)) {
            LogUtils.logInfo(getClass(), "正在加载头像: " + imgUrl);
            return;
        }
        String fileName;
        String downloadUrl;
        if (PhoneFormatter.isUrl(imgUrl)) {
            fileName = imgUrl.substring(imgUrl.lastIndexOf("/") + 1, imgUrl.length());
            downloadUrl=imgUrl;
        } else {
            fileName = imgUrl;
            downloadUrl=ApiEndpoints.baseUrl + ApiEndpoints.uploadPath + fileName;
        }
        if (!isRelativeName(fileName)) {
            LogUtils.logInfo(getClass(), "头像文件名无效: " + imgUrl);
            return;
        }
        String savePath = constants.StorageUtil.getDirectory(BaseApplication.applicationContext, "image") + fileName;
        File file = new File(savePath);
        // An existing file is treated as already downloaded: no request is made, and the listener
        // runs on the calling thread.
        if (file.exists()) {
            if (listener != null) {
                listener.onLoaded(savePath);
            }
            return;
        }
        LogUtils.logInfo(getClass(), "开始加载头像: " + imgUrl);
        avatarLoading.add(imgUrl);
        downloadFile(downloadUrl, savePath, new DownloadCallback() {
            @Override
            public void onSuccess(String filePath) {
                avatarLoading.remove(imgUrl);
                if (listener != null) {
                    listener.onLoaded(filePath);
                }
            }

            @Override
            public void onFailure() {
                avatarLoading.remove(imgUrl);
                LogUtils.logInfo(getClass(), "头像下载-失败: " + downloadUrl);
            }
        });
    }

    /**
     * Always treats imgUrl as a full URL: the name is the text after its last "/" and the request
     * goes to imgUrl itself. saveDir is joined to the name with no separator added, so it needs a
     * trailing one, e.g. "/sdcard/pics/" + "x.jpg".
     */
    public void downloadOriginal(String imgUrl, String saveDir, ImageLoadListener listener) {
        if (originalLoading.contains(imgUrl)) {
            LogUtils.logInfo(getClass(), "正在下载原图: " + imgUrl);
            return;
        }
        String fileName = imgUrl.substring(imgUrl.lastIndexOf("/") + 1, imgUrl.length());
        if (!isRelativeName(fileName)) {
            LogUtils.logInfo(getClass(), "原图文件名无效: " + imgUrl);
            return;
        }
        String savePath = saveDir + fileName;
        File file = new File(savePath);
        if (file.exists()) {
            if (listener != null) {
                listener.onLoaded(savePath);
            }
            return;
        }
        LogUtils.logInfo(getClass(), "开始下载原图: " + imgUrl);
        originalLoading.add(imgUrl);
        downloadFile(imgUrl, savePath, new DownloadCallback() {
            @Override
            public void onSuccess(String filePath) {
                originalLoading.remove(imgUrl);
                if (listener != null) {
                    listener.onLoaded(filePath);
                }
            }

            @Override
            public void onFailure() {
                originalLoading.remove(imgUrl);
                LogUtils.logInfo(getClass(), "下载原图-失败: " + imgUrl);
            }
        });
    }

    /**
     * Resolves names like loadAvatar but saves into saveDir, and is guarded by originalLoading, so
     * it is deduplicated against downloadOriginal as well.
     */
    public void loadImage(String imgUrl, String saveDir, ImageLoadListener listener) {
        if (originalLoading.contains(imgUrl)) {
            LogUtils.logInfo(getClass(), "正在加载图片: " + imgUrl);
            return;
        }
        String fileName;
        String downloadUrl;
        if (PhoneFormatter.isUrl(imgUrl)) {
            fileName = imgUrl.substring(imgUrl.lastIndexOf("/") + 1, imgUrl.length());
            downloadUrl = imgUrl;
        } else {
            fileName = imgUrl;
            downloadUrl= ApiEndpoints.baseUrl + ApiEndpoints.uploadPath + imgUrl;
        }
        if (!isRelativeName(fileName)) {
            LogUtils.logInfo(getClass(), "图片文件名无效: " + imgUrl);
            return;
        }
        String savePath = saveDir + fileName;
        File file = new File(savePath);
        if (file.exists()) {
            if (listener != null) {
                listener.onLoaded(savePath);
            }
            return;
        }
        LogUtils.logInfo(getClass(), "开始加载图片: " + imgUrl);
        originalLoading.add(imgUrl);
        downloadFile(downloadUrl, savePath, new DownloadCallback() {
            @Override
            public void onSuccess(String filePath) {
                originalLoading.remove(imgUrl);
                if (listener != null) {
                    listener.onLoaded(filePath);
                }
            }

            @Override
            public void onFailure() {
                originalLoading.remove(imgUrl);
                LogUtils.logInfo(getClass(), "加载图片-失败: " + downloadUrl);
            }
        });
    }

    public interface VoiceDownloadListener {

        void onSuccess(String voicePath);


        void onFailure();
    }

    /**
     * For a bare name, paramName goes between uploadPath and the name, and voiceType is added only
     * to the local path; e.g. "v1" with paramName "voice/" and type ".amr" downloads
     * baseUrl+uploadPath+"voice/v1" into saveDir+"v1.amr". An invalid name reports onFailure
     * synchronously, and repeated calls start parallel downloads.
     */
    public void downloadVoice(String voiceUrl, String saveDir, String voiceType, String paramName, VoiceDownloadListener listener) {
        LogUtils.logInfo(getClass(), "语音文件路径: " + voiceUrl);
        String downloadUrl;
        String fileName;
        if (PhoneFormatter.isUrl(voiceUrl)) {
            fileName = voiceUrl.substring(voiceUrl.lastIndexOf("/") + 1, voiceUrl.length());
            downloadUrl = voiceUrl;
        } else {
            fileName = voiceUrl;
            downloadUrl = ApiEndpoints.baseUrl + ApiEndpoints.uploadPath + paramName + voiceUrl;
        }
        if (!isRelativeName(fileName)) {
            LogUtils.logInfo(getClass(), "语音文件名无效: " + voiceUrl);
            if (listener != null) {
                listener.onFailure();
            }
            return;
        }
        // Because voiceType is part of the path, the exists() check matches only a file saved with
        // the same suffix.
        String savePath = saveDir + fileName + voiceType;
        File file = new File(savePath);
        if (file.exists()) {
            LogUtils.logInfo(getClass(), "语音文件存在.." + savePath);
            if (listener != null) {
                listener.onSuccess(savePath);
            }
            return;
        }
        LogUtils.logInfo(getClass(), "语音文件不存在.." + savePath);
        downloadFile(downloadUrl, savePath, new DownloadCallback() {
            @Override
            public void onSuccess(String filePath) {
                if (listener != null) {
                    listener.onSuccess(filePath);
                }
            }

            @Override
            public void onFailure() {
                if (listener != null) {
                    listener.onFailure();
                }
            }
        });
    }


    /**
     * Reports results as long toasts through ShareNotifier instead of a listener; an existing file
     * counts as a success and is not downloaded again. URLs are built as in downloadVoice, with
     * paramName before the bare name.
     */
    public void saveFile(Context context, String urlPath, String saveDir, String paramName) {
        String downloadUrl;
        String fileName;
        if (PhoneFormatter.isUrl(urlPath)) {
            fileName = urlPath.substring(urlPath.lastIndexOf("/") + 1, urlPath.length());
            downloadUrl = urlPath;
        } else {
            fileName = urlPath;
            downloadUrl = ApiEndpoints.baseUrl + ApiEndpoints.uploadPath + paramName + urlPath;
        }
        if (!isRelativeName(fileName)) {
            ShareNotifier.getInstance().showLongToast(context, "文件保存失败");
            return;
        }
        String savePath = saveDir + fileName;
        File file = new File(savePath);
        if (file.exists()) {
            ShareNotifier.getInstance().showLongToast(context, "文件保存成功：" + savePath);
            return;
        }
        downloadFile(downloadUrl, savePath, new DownloadCallback() {
            @Override
            public void onSuccess(String filePath) {
                ShareNotifier.getInstance().showLongToast(context, "文件保存成功：" + filePath);
            }

            @Override
            public void onFailure() {
                ShareNotifier.getInstance().showLongToast(context, "文件保存失败");
            }
        });
    }
}
