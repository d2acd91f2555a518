/*
 * Keeps a path-keyed table of files waiting to upload and saves adds, removals, failures and
 * cancellations into FileUploadDao for the user signed in at that moment. Every transfer goes
 * through one shared UploadManager. upload adds a file and then starts a transfer; its
 * cancellation signal and completion handler read the same table entry. A finished transfer is
 * reported by reportUploaded, whose reply either removes the entry or marks it failed. By the
 * code, status 1 is done, 2 failed, 3 cancel asked and 4 cancelled, while uploadImages and
 * uploadImage send images without touching the table or the database.
 */
package com.jalvitro.util;

import com.jalvitro.activity.BaseApplication;
import com.jalvitro.bean.DataFile;
import com.jalvitro.bean.ImageFile;
import com.jalvitro.choisepic.ImageItem;
import com.jalvitro.getdata.UserFileUploader;
import com.jalvitro.network.ApiEndpoints;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.ImageCompressor;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.PreferenceHelper;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import app.db.FileUploadDao;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class FileUploader2 {
    private final AndroidUtils helper = new AndroidUtils();
    private final FileUploadDao dao = new FileUploadDao(BaseApplication.applicationContext);
    /**
     * Keyed by file path in insertion order, so a second file with the same path replaces the
     * first. Upload callbacks read and write it, and setFiles can swap the whole map, so a
     * reference a caller got earlier may no longer be the one in use.
     */
    public Map<String, DataFile> files = new LinkedHashMap<>();
    private static FileUploader2 instance;

    private OnFilesChangedListener listener;
    /**
     * Static and built once inside getInstance, so the upload host and the HTTPS choice are fixed
     * from ApiEndpoints.baseUrl as it stood at that first call.
     */
    private static UploadManager uploadManager;
    /**
     * Reset by each uploadImages call and then copied into that call's own counter, so only the
     * local counter tracks completion.
     */
    private int pendingCount;
    /**
     * The user signed in when the instance was made; database rows go to the user signed in at
     * each change (see applyDatabaseOp), so a later sign-in gets its own rows.
     */
    private final String userId;

    /**
     * Creates the single instance and then the upload manager under the class lock; every upload
     * method uses uploadManager, so it must not be reached before this has run.
     */
    public static synchronized FileUploader2 getInstance() {
        if (instance == null) {
            instance = new FileUploader2();
            initUploadManager();
        }
        return instance;
    }

    private static void initUploadManager() {
        Configuration configuration = new Configuration.Builder()
                // 上传地址：ApiEndpoints.baseUrl + uploadPath，随 baseUrl 的设置指向服务器
                .zone(new FixedZone(new String[]{(ApiEndpoints.baseUrl + ApiEndpoints.uploadPath).replaceFirst("^https?://", "")}))
                // 连接超时设置（秒）
                .connectTimeout(30)
                // baseUrl 为 https 时使用 HTTPS
                .useHttps(ApiEndpoints.baseUrl.startsWith("https"))
                // 响应超时（秒）
                .responseTimeout(60)
                .build();
        uploadManager = new UploadManager(configuration);
    }

    private FileUploader2() {
        userId = PreferenceHelper.getString(BaseApplication.applicationContext, "userId", "");
    }

    // 同步数据库：1 保存，2 删除，其他 更新
    private synchronized void applyDatabaseOp(DataFile file, int operation) {
        // Synchronized so that DAO writes from the caller's thread and from upload callbacks run
        // one at a time.
        String userId = PreferenceHelper.getString(BaseApplication.applicationContext, "userId", "");
        if (operation == 1) {
            dao.saveFile(userId, file);
        } else if (operation == 2) {
            dao.deleteFile(userId, file.path);
        } else {
            dao.updateFileStatus(userId, file); // 3
        }
    }

    /**
     * 添加文件,等待上传
     *
     */
    public void addFile(DataFile file) {
        // A path already in the table means its row exists, so only the status is rewritten; a new
        // path inserts a row. In both cases the map entry is replaced and the listener gets the
        // whole live map.
        if (files.containsKey(file.path)) {
            // 已存在 → 更新状态到数据库
            applyDatabaseOp(file, 3);
        } else {
            // 新增
            applyDatabaseOp(file, 1);
            LogUtils.logInfo(getClass() , "文件加一:" + file.path);
        }

        files.put(file.path, file);

        if (listener != null) listener.onFilesChanged(files);
    }

    /**
     * Reports a finished transfer with its key, the app version name and the current time in
     * seconds as the type argument. Only onFailure acts: a responseStatus of 0 removes the entry
     * and its row, while any other status or an unparsable reply marks it failed, so the entry
     * stays listed until a reply arrives.
     */
    private void reportUploaded(final String key , final String path) {
        String version = helper.getVersionName(BaseApplication.applicationContext);
        int type = (int) (System.currentTimeMillis() / 1000);
        new UserFileUploader(BaseApplication.applicationContext).uploadUserFile(key, version,
                type, new UserFileUploader.Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFailure(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            int status = object.optInt("responseStatus");
                            if (status == 0) {
                                LogUtils.logInfo(getClass() , "文件上传成功~~!" + response);
                                removeFile(path);
                            } else {
                                markFailed(path);
                            }
                        } catch (Exception e) {
                            markFailed(path);
                            LogUtils.logInfo(getClass() , "上传文件, 回调异常: " + e.getMessage());
                        }
                    }

                    @Override
                    public void onFinished() {
                    }
                });
    }

    public void cancelUpload(String path) {
        // Only sets status 3 in memory; nothing is saved here. The transfer's cancellation signal
        // sees the flag, and the completion handler then stores 4. Entries already at 4 are left
        // alone, and an unknown path does nothing.
        if(files.get(path) != null && files.get(path).statu != 4) {
            files.get(path).statu = 3;
            LogUtils.logInfo(getClass() , "用户取消上传");
        }
    }
    /**
     * Returns the live map, not a copy, so later changes made by this class show up in it.
     */
    public Map<String, DataFile> getFiles() {
        return files;
    }

    public boolean hasFiles() {
        return files.size() > 0;
    }

    /**
     * The removed entry is passed on so that the row with the same path is deleted too; an unknown
     * path changes nothing and fires no listener.
     */
    public void removeFile(String path) {
        if (files.get(path) != null) {
            applyDatabaseOp(files.remove(path), 2);
            LogUtils.logInfo(getClass() , "文件减一");
            if (listener != null) listener.onFilesChanged(files);
        }
    }

    public void setListener(OnFilesChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Null or empty maps are ignored, so this can never clear the table; a non-empty map replaces
     * it outright without touching the database or the listener.
     */
    public void setFiles(LinkedHashMap<String, DataFile> files) {
        if (files != null && files.size() > 0) {
            this.files = files;
        }
    }

    /**
     * Always adds the file first, so it is stored even when no transfer starts. A transfer starts
     * only when repeat is exactly "0" and the status is not 1; a null repeat or any other value
     * leaves the file stored with the status it came in with.
     */
    public void upload(final DataFile file) {
        String path = file.path;
        // 如果文件不存在或服务器已有（repeat "1"），直接标记为成功
        File f = new File(path);
        // Setting status 1 before addFile stores a missing or already uploaded file as done, and
        // the check below then starts no transfer.
        if(!f.exists() || "1".equals(file.repeat)){
            file.statu = 1;
        }
        addFile(file);
        String repeat = file.repeat;
        if (repeat != null && repeat.equals("0")) {
            if (file.statu != 1) {
                // 取消标识（由更新状态处理）
                UpCancellationSignal cancellationSignal = new UpCancellationSignal() {
                    @Override
                    public boolean isCancelled() {
                        // Polled by the upload manager: removing the entry or calling
                        // cancelUpload, which sets status 3, stops the transfer.
                        return files.get(path) == null || files.get(path).statu == 3;
                    }
                };
                uploadManager.put(file.path, file.key, file.token, new UpCompletionHandler() {
                            @Override
                            public void complete(String key, ResponseInfo info, JSONObject response) {
                                // On success the entry stays until reportUploaded gets its reply;
                                // a cancel stores 4 only if the entry still exists, and any other
                                // failure stores 2 through markFailed.
                                if (info.isOK()) {
                                    //上传成功
                                    LogUtils.logInfo(getClass() , "七牛上传成功:" + response);
                                    //通知服务器上传结果
                                    reportUploaded(key , file.path);
                                } else if (info.isCancelled()) {
                                    if (files.get(path) != null) {
                                        files.get(path).statu = 4;
                                        applyDatabaseOp(files.get(path), 3);
                                    }
                                    LogUtils.logInfo(getClass() , "七牛取消上传");
                                } else {//上传失败
                                    markFailed(file.path);
                                    LogUtils.logInfo(getClass() , "七牛上传失败");
                                }
                            }
                        }, new UploadOptions(new HashMap<String, String>(), null, false, new UpProgressHandler() {
                            // Progress is kept only on the live entry in memory; it is neither
                            // saved nor passed to the listener.
                            public void progress(String key, double percent) {
                                // 上传进度（回调）
                                LogUtils.logInfo(getClass() , key + "=>进度: " + percent);
                                if(files.get(path) != null) {
                                    files.get(path).percent = percent;
                                }
                            }
                        }
                        , cancellationSignal));
            }
        }
    }

    //标记上传失败
    public void markFailed(String path) {
        // Stores status 2 and saves it to the database; an unknown path is ignored, and the
        // listener is not told.
        if (files.get(path) != null) {
            files.get(path).statu = 2;
            applyDatabaseOp(files.get(path), 3);
            LogUtils.logInfo(getClass() , "上传失败");
        }
    }

    /**
     * Uploads each image that is new and not yet at status 1 and calls callback once, after the
     * last of those transfers completes. Example: if two of three images qualify, the counter
     * starts at 2, the first completion takes it to 1, and the second takes it to 0, copies the
     * statuses back and calls back. If none qualify, no transfer starts and callback is never
     * called.
     */
    public void uploadImages(ArrayList<ImageFile> images , OnCompleteListener callback) {
        final Map<String , Integer> batchStatus = new HashMap<>();
        pendingCount = 0;
        // 先遍历获取需要上传的数量
        for (int i = 0; i < images.size(); i++) {
            if (images.get(i).isNew && images.get(i).statu != 1) {
                pendingCount++;
            }
        }
        // A one-element array, so the completion handlers, which can capture only final locals,
        // count down one shared value.
        final int[] remaining = {pendingCount};
        for (int i = 0; i < images.size(); i++) {
            if (images.get(i).isNew && images.get(i).statu != 1) {
                final ImageFile imageFile = images.get(i);
                ImageCompressor imageCompressor = new ImageCompressor();
                // Runs before the put, which sends imageFile.tempPath.
                imageCompressor.compressToTempFile(imageFile);
                // 取消标识（由更新状态处理）
                UpCancellationSignal cancellationSignal = new UpCancellationSignal() {
                    @Override
                    public boolean isCancelled() {
                        // The transfer stops when tempPath is null or when the image is set to
                        // status 3 elsewhere.
                        return imageFile.tempPath == null || imageFile.statu == 3;
                    }
                };
                uploadManager.put(imageFile.tempPath, imageFile.key, imageFile.token, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        LogUtils.logInfo(getClass() , "上传七牛:"+imageFile.tempPath);
                        if (info.isOK()) {
                            //上传成功
                            LogUtils.logInfo(getClass() , "七牛上传成功:" + response);
                            batchStatus.put(key , 1);
                        } else {
                            //上传失败
                            LogUtils.logInfo(getClass() , "七牛上传失败");
                            batchStatus.put(key , 2);
                        }
                        remaining[0]--;
                        // 当所有图片都上传完成时
                        if (remaining[0] == 0) {
                            // Results are keyed by upload key and copied back by matching each
                            // image's key, using the same filter as the counting loop to pick
                            // which images receive one.
                            for (int i = 0; i < images.size(); i++) {
                                if (images.get(i).isNew && images.get(i).statu != 1) {
                                    images.get(i).statu = batchStatus.get(images.get(i).key);
                                }
                            }
                            callback.complete();
                        }
                    }
                }, new UploadOptions(new HashMap<String, String>(), null, false, new UpProgressHandler() {
                    public void progress(String key, double percent) {
                        // 不处理上传进度
                    }
                }
                        , cancellationSignal));
            }
        }
    }

    /**
     * Sends one image directly, with no table entry or database row, and passes the success flag
     * to the callback. A null item starts nothing and never calls back.
     */
    public void uploadImage(final ImageItem item , OnResultListener callback) {
        if(item != null) {
            // 取消标识（由更新状态处理）
            UpCancellationSignal cancellationSignal = new UpCancellationSignal() {
                @Override
                public boolean isCancelled() {
                    return item.imagePath == null;
                }
            };
            uploadManager.put(item.imagePath, item.key, item.token, new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject response) {
                    LogUtils.logInfo(getClass() , "上传七牛:"+item.imagePath);
                    if (info.isOK()) {
                        //上传成功
                        LogUtils.logInfo(getClass() , "七牛上传成功:" + response);
                    } else {
                        //上传失败
                        LogUtils.logInfo(getClass() , "七牛上传失败");
                    }
                    callback.onResult(info.isOK());
                }
            }, new UploadOptions(new HashMap<String, String>(), null, false, new UpProgressHandler() {
                public void progress(String key, double percent) {
                    // 不处理上传进度
                }
            }
                    , cancellationSignal));
        }
    }

    /**
     * Fired only by addFile and removeFile with the live map, not on status or progress changes.
     */
    public interface OnFilesChangedListener {
        void onFilesChanged(Map<String, DataFile> files);
    }

    public interface OnCompleteListener {
        void complete();
    }

    public interface OnResultListener {
        void onResult(boolean flag);
    }
}
