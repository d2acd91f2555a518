/*
 * Shares web links and images from one activity to social platforms and reports progress as toasts
 * through postShareStatus. Web pages go through a ShareAction whose listener maps start, error and
 * cancel to statuses 1, 2 and 3; shareWebPage also counts successful parent and teacher
 * invitations and per-platform shares in preferences keyed by user id. shareStudentInformation and
 * shareVoteResult build signed links and hand them to shareWebPage. shareImage downloads on a new
 * thread, then sends WeChat an image request with a thumbnail, or saves a JPEG and starts QQ with
 * a send intent.
 */
package com.jalvitro.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jalvitro.R;
import com.jalvitro.activity.BaseApplication;
import com.jalvitro.activity.FocusThePublicNumberActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 社交媒体分享辅助类
 * 集中处理微信、QQ等平台的图片分享、网页分享、链接分享
 * 
 */
public class SocialShareHelper {
    /**
     * Used in every method for resources, toasts, preference access and hops to the UI thread, and
     * held for the lifetime of this helper.
     */
    private Activity activity;

    public SocialShareHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * 压缩Bitmap为JPEG字节数组
     * 用于微信缩略图
     */
    private byte[] compressToJpegBytes(Bitmap bitmap, boolean recycleSrc) {
        // Quality 85 out of 100. With recycleSrc the source bitmap is freed once encoded, so the
        // caller must not draw or reuse it afterwards.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, bos);
        if (recycleSrc)
            bitmap.recycle();
        return bos.toByteArray();
    }

    /**
     * 检查读取图片权限
     * Android 13+ 需要 READ_MEDIA_IMAGES
     * Android 12 及以下 需要 READ_EXTERNAL_STORAGE
     */
    private boolean checkReadImagePermission(Activity activity) {
        // Android 13 (API 33) split image reading into READ_MEDIA_IMAGES; older versions use
        // READ_EXTERNAL_STORAGE. A missing permission starts the system prompt, whose answer
        // arrives in the activity's onRequestPermissionsResult under code 2001 or 2002. False is
        // returned at once, so the current share stops and has to be started again once the
        // permission is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_IMAGES)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity,
                        new String[] { Manifest.permission.READ_MEDIA_IMAGES },
                        2001);
                return false;
            }
            return true;
        }

        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
                    2002);
            return false;
        }
        return true;
    }

    /**
     * 在主线程中向 UI 投递分享结果提示（1=开始, 2=失败, 3=取消）
     */
    private void postShareStatus(final int status) {
        // Toasts must be shown on the main thread; posting there lets the download threads call
        // this method directly. Any status other than 1, 2 or 3 shows nothing.
        BaseApplication.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (status == 1) {
                    ShareNotifier.getInstance().showLongToast(activity,
                            activity.getResources().getString(R.string.sharing));
                } else if (status == 2) {
                    ShareNotifier.getInstance().showShortToast(activity,
                            activity.getResources().getString(R.string.share_failed));
                } else if (status == 3) {
                    ShareNotifier.getInstance().showShortToast(activity,
                            activity.getResources().getString(R.string.share_canceled));
                }
            }
        });
    }

    /**
     * 分享网页到社交媒体平台
     *
     * @param title       分享标题
     * @param description 分享描述
     * @param url         分享链接地址
     * @param classId     班级ID（用于统计）
     * @param shareType   分享类型：1=家长，2=教师，4=学生信息，5=投票结果
     * @param share_media 分享平台
     */
    public void shareWebPage(final String title, final String description, final String url,
            final int classId, final int shareType, final SHARE_MEDIA share_media) {

        final UMWeb web = new UMWeb(url);
        web.setTitle(title);

        // Web shares from this method always use the app icon as the thumbnail.
        web.setThumb(new UMImage(activity, R.drawable.home_icon));
        web.setDescription(description);
        new ShareAction(activity)
                .setPlatform(share_media)
                .withMedia(web)
                .setCallback(new UMShareListener() {
                    /**
                     * 分享开始回调
                     *
                     * @param platform 分享平台
                     */
                    @Override
                    public void onStart(SHARE_MEDIA platform) {
                        postShareStatus(1); // 分享进行中提示
                    }

                    /**
                     * 分享成功回调
                     * 记录分享次数
                     *
                     * @param platform 分享平台
                     */
                    @Override
                    public void onResult(SHARE_MEDIA platform) {
                        // Counters live in preferences under the user id plus a suffix; with no
                        // stored userId the key starts with an empty string. For example, user 42
                        // sharing to the parents of class 7 raises "42parents7" by one from its
                        // stored value, or from 0.
                        String userId = PreferenceHelper.getString(activity, "userId", "");
                        // Only types 1 and 2 get a success toast and counters; types 4 and 5, used
                        // by the student information and vote shares, finish silently.
                        if (shareType == 1) {
                            ShareNotifier.getInstance().showLongToast(activity,
                                    activity.getResources().getString(R.string.share_parent_success));
                            int sums = PreferenceHelper.getInt(activity, userId + "parents" + classId, 0);
                            PreferenceHelper.putInt(activity, userId + "parents" + classId, sums + 1);
                        } else if (shareType == 2) {
                            ShareNotifier.getInstance().showLongToast(activity,
                                    activity.getResources().getString(R.string.share_teacher_success));
                            int sums = PreferenceHelper.getInt(activity, userId + "teacher" + classId, 0);
                            PreferenceHelper.putInt(activity, userId + "teacher" + classId, sums + 1);
                        }

                        int sums_qq;
                        int sums_wx;
                        if (shareType == 1 || shareType == 2) {
                            // The platform checked is the one passed to shareWebPage, not the
                            // callback's platform argument. Shares to platforms other than QQ and
                            // WeChat friends add no platform count. Key example: "42QQ".
                            if (share_media.equals(SHARE_MEDIA.QQ)) {
                                sums_qq = PreferenceHelper.getInt(activity, userId + "QQ", 0);
                                PreferenceHelper.putInt(activity, userId + "QQ", sums_qq + 1);
                            } else if (share_media.equals(SHARE_MEDIA.WEIXIN)) {
                                sums_wx = PreferenceHelper.getInt(activity, userId + "WX", 0);
                                PreferenceHelper.putInt(activity, userId + "WX", sums_wx + 1);
                            }
                        }
                    }

                    /**
                     * 分享错误回调
                     *
                     * @param platform 分享平台
                     * @param t        错误信息
                     */
                    @Override
                    public void onError(SHARE_MEDIA platform, Throwable t) {
                        postShareStatus(2); // 分享失败提示
                    }

                    /**
                     * 分享取消回调
                     *
                     * @param platform 分享平台
                     */
                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                        postShareStatus(3); // 分享取消提示
                    }
                })
                .share();
    }

    /**
     * 分享网页到社交媒体平台（带缩略图）
     * 支持自定义缩略图URL，不带统计功能
     *
     * @param title          分享标题
     * @param description    分享描述
     * @param url            分享链接地址
     * @param thumbImagePath 缩略图URL（为空时使用默认图标）
     * @param share_media    分享平台
     */
    public void shareWebPageWithThumb(String title, String description, String url,
            String thumbImagePath, SHARE_MEDIA share_media) {
        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        // A null or empty path falls back to the bundled icon; anything else is handed to UMImage
        // as an image URL.
        if (thumbImagePath != null && !thumbImagePath.equals("")) {
            web.setThumb(new UMImage(activity, thumbImagePath));
        } else {
            web.setThumb(new UMImage(activity, R.drawable.home_icon));
        }
        web.setDescription(description);
        new ShareAction(activity)
                .setPlatform(share_media)
                .withMedia(web)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA platform) {
                        postShareStatus(1);
                    }

                    // Success shows no toast and records nothing.
                    @Override
                    public void onResult(SHARE_MEDIA platform) {
                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, Throwable t) {
                        postShareStatus(2);
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                        postShareStatus(3);
                    }
                })
                .share();
    }

    /**
     * 分享学生信息
     * 生成带签名的学生信息链接，分享到微信好友
     *
     * @param teacherId 教师ID
     * @param classId   班级ID
     * @param InfoId    学生信息ID
     * @param title     分享标题
     */
    public void shareStudentInformation(String teacherId, int classId, int InfoId, String title) {
        // The TreeMap hands the parameters to generateSign sorted by key: classId, recordId,
        // teacherId. The link itself carries only InfoId and the signature, and recordId in the
        // signed set is that same InfoId.
        Map<String, String> params = new TreeMap<>();
        params.put("teacherId", teacherId);
        params.put("classId", classId + "");
        params.put("recordId", InfoId + "");
        String url = "http://www.school-share.example/bjweb/studentinformation/shareInformation?InfoId=" + InfoId
                + "&signature=" + SignatureUtils.generateSign(params, "studentinformation/shareInformation");
        // Type 4 with WeChat friends as the platform gives a toast on start, failure or cancel,
        // but no counters.
        shareWebPage(title, activity.getResources().getString(R.string.check_information), url, classId, 4,
                SHARE_MEDIA.WEIXIN);
    }

    /**
     * 分享图片到社交媒体平台
     * 微信：下载图片后通过 WXImageObject 分享
     * QQ：下载图片保存到公共图片目录，再通过Intent分享给QQ
     * 其他平台不处理
     *
     * @param url           图片URL
     * @param classId       班级ID（未使用）
     * @param shareType     未使用
     * @param share_media   分享平台：WEIXIN=微信好友，QQ=QQ好友
     * @param closeCallback 关闭回调（启动QQ分享后调用）
     */
    public void shareImage(final String url, final int classId, final int shareType,
            final SHARE_MEDIA share_media, final FocusThePublicNumberActivity.CloseCallback closeCallback) {

        // 微信：使用 WXImageObject 分享图片
        if (share_media == SHARE_MEDIA.WEIXIN) {
            final SocialShareHelper helper = this;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The network call blocks, which is why it runs on this new thread;
                        // Android rejects network access on the main thread.
                        OkHttpClient client = new OkHttpClient();
                        Request downloadRequest = new Request.Builder()
                                .url(url)
                                .build();
                        Response downloadResponse = client.newCall(downloadRequest).execute();
                        // A non-success status or a missing body ends with the failure toast
                        // before anything is decoded.
                        if (!downloadResponse.isSuccessful() || downloadResponse.body() == null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    postShareStatus(2);
                                }
                            });
                            return;
                        }

                        InputStream inputStream = downloadResponse.body().byteStream();
                        // decodeStream returns null when the bytes are not a decodable image,
                        // which is handled just below.
                        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                        inputStream.close();

                        if (bitmap == null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    postShareStatus(2);
                                }
                            });
                            return;
                        }

                        // The full bitmap becomes the shared image, and the message's thumbData
                        // carries a separate small preview.
                        WXImageObject imgObj = new WXImageObject(bitmap);
                        WXMediaMessage wxMsg = new WXMediaMessage();
                        wxMsg.mediaObject = imgObj;

                        // 生成150x150缩略图
                        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
                        // A 150x150 scaled copy is JPEG-encoded and then recycled, since only its
                        // bytes are needed.
                        wxMsg.thumbData = helper.compressToJpegBytes(thumbBmp, true);

                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        // Based on a timestamp, so each request carries a distinct transaction id.
                        req.transaction = "img" + System.currentTimeMillis();
                        req.message = wxMsg;
                        // WXSceneSession sends to a chat rather than to Moments or favourites.
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                        // true only means the request was passed to the WeChat app, so it shows
                        // the "sharing" toast, not a success message.
                        boolean success = BaseApplication.wxApi.sendReq(req);
                        if (success) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    postShareStatus(1);
                                }
                            });
                        } else {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    postShareStatus(2);
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                postShareStatus(2);
                            }
                        });
                    }
                }
            }).start();
            // WeChat is handled here. Only QQ is checked next, and any other platform returns
            // without doing anything; classId and shareType are not read on either path.
            return;
        }

        if (share_media == SHARE_MEDIA.QQ) {

            // Without the read permission, the system prompt is shown together with the failure
            // toast, and the user has to share again after granting it.
            if (!checkReadImagePermission(activity)) {
                postShareStatus(2);
                return;
            }

            final SocialShareHelper helper = this;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Called on the worker thread, which postShareStatus allows because it posts
                    // to the main handler.
                    helper.postShareStatus(1);
                    try {
                        OkHttpClient client = new OkHttpClient();
                        Request request = new Request.Builder()
                                .url(url)
                                .build();
                        Response response = client.newCall(request).execute();
                        if (!response.isSuccessful() || response.body() == null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    postShareStatus(2);
                                }
                            });
                            return;
                        }

                        Bitmap shareBitmap = BitmapFactory.decodeStream(response.body().byteStream());
                        if (shareBitmap == null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    postShareStatus(2);
                                }
                            });
                            return;
                        }

                        // 获取公共图片目录（用于分享）
                        File dir = Environment
                                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                        // The public Pictures directory is created if missing. Each share adds a
                        // new timestamped file there, and the file is not deleted afterwards.
                        if (!dir.exists())
                            dir.mkdirs();
                        File file = new File(dir, "qq_share_" + System.currentTimeMillis() + ".jpg");

                        FileOutputStream fos = new FileOutputStream(file);
                        // Quality 100 keeps the shared copy as close to the downloaded image as
                        // JPEG allows.
                        shareBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.flush();
                        fos.close();

                        // 重置VmPolicy，使 file:// Uri 可以传给其他应用
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                            StrictMode.setVmPolicy(builder.build());
                        }

                        // Built after the file is fully written and closed, then passed into the
                        // UI-thread runnable as a final value.
                        final Uri imageUri = Uri.parse("file://" + file.getAbsolutePath());
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("image/*");
                                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                                // Limits the intent to QQ. If QQ is not installed, startActivity
                                // throws; the catch then shows the failure toast and closeCallback
                                // is not run.
                                shareIntent.setPackage("com.tencent.mobileqq");
                                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                try {
                                    activity.startActivity(shareIntent);
                                    if (closeCallback != null) {
                                        // Runs only after QQ was started successfully.
                                        closeCallback.close();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    postShareStatus(2);
                                }
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                postShareStatus(2);
                            }
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * 分享投票结果到社交媒体平台
     * 生成带签名的学生投票信息链接，分享到微信好友
     *
     * @param teacherId 教师ID
     * @param classId   班级ID
     * @param InfoId    投票信息ID
     * @param title     分享标题
     */
    public void shareVoteResult(String teacherId, int classId, int InfoId, String title) {
        // Same signed-link scheme as shareStudentInformation, but with the vote path in both the
        // URL and the signature, and type 5.
        Map<String, String> params = new TreeMap<>();
        params.put("teacherId", teacherId);
        params.put("classId", classId + "");
        params.put("recordId", InfoId + "");
        String url = "http://www.school-share.example/bjweb/studentvoteinformation/shareVoteInformation?InfoId="
                + InfoId + "&signature="
                + SignatureUtils.generateSign(params, "studentvoteinformation/shareVoteInformation");
        shareWebPage(title, activity.getResources().getString(R.string.check_vote_result), url, classId, 5,
                SHARE_MEDIA.WEIXIN);
    }

}
