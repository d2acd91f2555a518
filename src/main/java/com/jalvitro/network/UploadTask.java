/*
 * Uploads a message's video, audio and images together with text fields as one multipart POST. It
 * runs either as an AsyncTask or directly on the calling thread through startUpload. Images are
 * first downsampled into a temporary directory when storage allows. For a message with positive
 * ids, a timer queries the server's message status; if the server already holds the message,
 * onSuccess gets the query result, the task is cancelled and messageSent suppresses the later
 * upload body. Outcomes are returned as strings rather than thrown.
 */
package com.jalvitro.network;

import android.content.Context;
import android.os.AsyncTask;

import constants.StorageUtil;
import com.jalvitro.getdata.ErrorLogUploader;
import com.jalvitro.getdata.MessageStatusApi;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.FileUtils;
import com.jalvitro.utils.ImageCompressor;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class UploadTask extends AsyncTask<String, Integer, String>
{
    private Map<String, String> params;
    private UploadCallback callback;
    private Context context;
    private ArrayList<String> imagePaths;
    private ArrayList<String> audioPaths;
    private String videoPath;

    /**
     * Set by the worker once the POST gets a 2xx response; the timer task and its status callback
     * read it to skip the query, or the early success, when the upload has already finished.
     */
    private boolean uploaded = false;

    private int msgType;
    private int msgId;
    private int groupId;
    private int senderId;
    /**
     * Once true, a successful upload returns an empty string instead of reading the body, so the
     * caller is not handed a second result.
     */
    private boolean messageSent = false; // 根据查询接口，服务端是否已经保存消息

    private AndroidUtils utils = new AndroidUtils();
    //储存压缩后图片的文件名
    ArrayList<String> imageNames = new ArrayList<>();

    /**
     * 上传状态的回调
     */
    public interface UploadCallback {
        void onSuccess(String result);
        void onStart();
        void onNoNetwork();
    }

    /**
     * The three ids decide whether the status-query timer is used: msgId, groupId and senderId
     * must all be above zero.
     */
    public UploadTask(Context context, ArrayList<String> imagePaths, ArrayList<String> audioPaths, String videoPath, Map<String, String> Params, int msgType, int msgId, int groupId, int senderId, UploadCallback callback) {
        this.params = Params;
        this.callback = callback;
        this.context = context;
        this.imagePaths = imagePaths;
        this.audioPaths = audioPaths;
        this.videoPath = videoPath;
        this.msgType = msgType;
        this.msgId = msgId;
        this.groupId = groupId;
        this.senderId = senderId;
    }

    /**
     * 取消任务
     */
    private void cancelTask() {
        // Called from the status callback. Once the task is cancelled, AsyncTask calls onCancelled
        // instead of onPostExecute, so onSuccess is not called a second time from there.
        cancel(true);
    }

    /**
     * 生成图片名称
     */
    private synchronized String newImageName(String sourceImageName)
    {
        // The name comes only from the current time in milliseconds plus ".jpg"; the source name
        // argument does not enter it. Appending in call order keeps imageNames aligned with
        // imagePaths for the upload loop, which reads imageNames.get(i).
        String imageName = System.currentTimeMillis() + ".jpg";
        imageNames.add(imageName);
        return imageName;
    }

    @Override
    protected String doInBackground(String... strings) {
        // The first execute argument must be the upload URL; the returned string is passed on to
        // onPostExecute.
        return upload(strings[0], params);
    }

    @Override
    protected void onPostExecute(String result) {

        super.onPostExecute(result);

        // A null result happens when the generic handler in upload meets an exception without a
        // message; in that case no callback fires.
        if (result!=null && callback != null)
            callback.onSuccess(result);
    }

    public void startUpload(String url)
    {
        // Runs on the caller's thread with no network check and no onStart, and discards the
        // result. The caller therefore hears back only through the status-query path.
        upload(url, params);
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();

        // Cancelling here means AsyncTask calls onCancelled instead of onPostExecute, so
        // onNoNetwork is the only callback the caller receives.
        if(!NetworkUtils.isNetworkConnected(context))
        {
            cancel(true);
            callback.onNoNetwork();
            return;
        }

        callback.onStart();
    }

    /**
     * 访问网络并上传数据
     *
     * @return 返回从服务器获取的数据
     */
    public String upload(String uploadUrl, Map<String, String> Params) {

        try {

            // A new client is built for each upload, with a 15-second connect timeout and a
            // 30-second read timeout, instead of the factory-built client used by HttpTextClient.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();

            MultipartBody.Builder build = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM);

            String imageDir = null;

            // Compression runs only when there are images and hasEnoughStorage(20) passes.
            // Otherwise imageDir stays null, and the image loop further down sends the original
            // files.
            if (imagePaths != null && imagePaths.size() > 0 && utils.hasEnoughStorage(20))
            {
                imageDir = StorageUtil.getDirectory(context, "temporary");
                ImageCompressor imageCompressor = new ImageCompressor();

                for (int i = 0; i < imagePaths.size(); i++)
                {
                    // Each image is downsampled with the bounds 1080 and 1920 into imageDir under
                    // a fresh name from newImageName. After the loop, imageNames.get(i) names the
                    // copy of imagePaths.get(i).
                    imageCompressor
                            .saveDownsampledFile(imagePaths.get(i), 1080, 1920,
                                    imageDir + "/" + newImageName(imagePaths.get(i)));
                }
            }

            // 添加视频
            if (videoPath != null)
            {
                final File file = new File(videoPath);
                // The part streams the file from disk when the request is written, and its
                // filename is the file's own name.
                RequestBody requestBody = RequestBody.create(file, MediaType.parse("multipart/form-data"));
                build.addFormDataPart("noteMp4", file.getName(), requestBody);
            }

            if (audioPaths != null)
            {
                // Adds one "noteAudio" part per path, in list order, so the server receives
                // repeated parts under the same field name.
                for (String audioPath : audioPaths)
                {
                    final File file = new File(audioPath);
                    RequestBody requestBody = RequestBody.create(file, MediaType.parse("multipart/form-data"));
                    build.addFormDataPart("noteAudio", file.getName(), requestBody);
                }
            }

            if (imagePaths!=null){
                for(int i=0;i<imagePaths.size();i++){
                    // Example: with two images compressed, i = 1 sends the second recorded name
                    // inside imageDir; without compression it sends imagePaths.get(1) unchanged.
                    final File file = imageDir != null ? new File(imageDir + "/" +imageNames.get(i)) :
                            new File(imagePaths.get(i));
                    RequestBody requestBody = RequestBody.create(file, MediaType.parse("multipart/form-data"));
                    build.addFormDataPart("noteImg", file.getName(), requestBody);
                }
            }

            for (Map.Entry<String, String> entry : Params.entrySet()) {
                // Null values are sent as empty fields; text fields follow all file parts in the
                // body.
                String param = entry.getValue()!=null? entry.getValue():"";
                build.addFormDataPart(entry.getKey(), param);
            }

            Request request = new Request.Builder()
                    .url(uploadUrl)
                    .post(build.build())
                    .build();

            final Timer timer;

            // If any id is zero or below, the status query is skipped and timer stays null, which
            // is why every later cancel is null-guarded.
            if (msgId > 0 && groupId > 0 && senderId > 0)
            {
                timer = new Timer();

                // 12秒后若仍未上传完成，采用查询接口查询消息状态
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        // Checked when the timer fires; if the upload has already got a 2xx
                        // response, no query is made.
                        if (!uploaded)
                        {
                            // Besides the message ids and the app version name, the query carries
                            // the current time in whole seconds since the epoch.
                            new MessageStatusApi(context).queryMessageStatus(
                                    msgType, msgId, groupId, senderId,
                                    utils.getVersionName(context),
                                    (int)(System.currentTimeMillis()/1000),
                                    new MessageStatusApi.MessageStatusCallback() {
                                        @Override
                                        public void onStart() {

                                        }

                                        @Override
                                        public void onResponse(String result) {
                                            try
                                            {
                                                JSONObject resultObj = new JSONObject(result);
                                                // 查询请求成功，提取返回的状态
                                                if (resultObj.optInt("messageSendStatus") == 0)
                                                {
                                                    // When responseData is missing, optJSONObject gives
                                                    // null; the next line then throws into the empty
                                                    // catch and the upload runs on.
                                                    JSONObject dataObj = resultObj.optJSONObject("responseData");
                                                    if (dataObj.optInt("messageSendStatus") == 1)
                                                    {
                                                        // Checked again because the upload may have finished
                                                        // while the query was in flight. Only if it has not
                                                        // does the query result, not the upload response, go
                                                        // to onSuccess.
                                                        if (!uploaded)
                                                        {
                                                            // 查询回来状态是发送成功，直接回调调用方并取消上传任务
                                                            messageSent = true;
                                                            callback.onSuccess(result);
                                                            cancelTask();
                                                        }
                                                    }
                                                }
                                            }
                                            catch (Exception e)
                                            {

                                            }

                                        }

                                        @Override
                                        public void onFinish() {

                                        }
                                    });
                        }
                    }
                };

                // The 12000 ms count starts before the POST is sent.
                timer.schedule(timerTask, 12000);
            }
            else
            {
                timer = null;
            }

            Response response;
            try
            {
                response = client.newCall(request).execute();
            }
            catch (IOException | RuntimeException e)
            {
                // Stopping the timer before rethrowing keeps a failed send from triggering a
                // status query later; the rethrown exception reaches the outer handlers.
                if (timer != null)
                {
                    timer.cancel();
                }
                throw e;
            }

            // 清除缓存目录的压缩图片
            new FileUtils().clearDirectory(StorageUtil.getDirectory(context, "temporary"));

            int responseCode = response.code();
            // isSuccessful accepts any code from 200 to 299, wider than the exact 200 that
            // HttpTextClient requires. Setting uploaded first stops a status callback that has not
            // yet reached its own uploaded check from also reporting success.
            if (response.isSuccessful()) {
                uploaded = true;
                if (timer != null)
                {
                    timer.cancel();
                }

                if (messageSent)
                {
                    return "";
                }

                ResponseBody responseBody = response.body();

                if (responseBody != null) {
                    try
                    {
                        // string() reads the whole body and decodes it with the response's
                        // charset, or UTF-8 when none is given.
                        return responseBody.string();
                    }
                    catch (IOException e)
                    {
                        String errMsg = "";
                        if(e.getMessage() != null){
                            errMsg = e.getMessage();
                        }
                        ErrorLogUploader logUploader = new ErrorLogUploader(context);
                        logUploader.uploadAppErrorLog("IO异常", "IO异常", "IO异常: " + errMsg, utils.getVersionName(context), uploadUrl);
                        // A failed body read returns this message-prefixed text instead of the
                        // fixed I/O text used by the outer handler.
                        return "有异常" + errMsg;
                    }
                }
                else
                {
                    ErrorLogUploader logUploader = new ErrorLogUploader(context);
                    logUploader.uploadAppErrorLog("ResponseBody = null", "ResponseBody = null","ResponseBody = null",utils.getVersionName(context),uploadUrl);
                    return "返回空";
                }
            }
            else
            {
                if (timer != null)
                {
                    timer.cancel();
                }
                ErrorLogUploader logUploader = new ErrorLogUploader(context);
                logUploader.uploadAppErrorLog("", "", "responseCode = " + responseCode, utils.getVersionName(context), uploadUrl);
                // Example: a 500 status returns the prefix followed by "500".
                return "响应码：" + responseCode;
            }

        } catch (SocketTimeoutException e) {

            // Placed before the IOException handler because SocketTimeoutException is its subtype;
            // timeouts are returned without any error report.
            return "服务器响应超时";

        } catch (IOException e) {
            String errMsg = "";
            if(e.getMessage() != null){
                errMsg = e.getMessage();
            }
            // Unlike HttpTextClient, these handlers report failures for every URL, with no check
            // for the error-log address.
            ErrorLogUploader logUploader = new ErrorLogUploader(context);
            logUploader.uploadAppErrorLog("IO异常", "IO异常", "IO异常: " + errMsg, utils.getVersionName(context), uploadUrl);
            return "IO异常";
        } catch (Exception e) {
            String errMsg = "";
            if(e.getMessage() != null){
                errMsg = e.getMessage();
            }
            ErrorLogUploader logUploader = new ErrorLogUploader(context);
            logUploader.uploadAppErrorLog("未知异常", "未知异常", "未知异常:" + errMsg, utils.getVersionName(context), uploadUrl);
            // The raw message may be null, which onPostExecute treats as no result and so fires no
            // callback.
            return e.getMessage();
        }
    }
}
