/*
 * Sets up process-wide state: the application context, the WeChat API handle, a main-looper
 * handler and the activityStack list that BaseActivity maintains. onCreate pre-initialises the
 * analytics SDK, registers the app with WeChat and registers push. logout clears the MessageQueue
 * and finishes every tracked activity.
 */
package com.jalvitro.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.multidex.MultiDex;

import com.jalvitro.messagequeue.MessageQueue;
import com.jalvitro.push.PushInitializer;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.wxapi.WxConfig;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.List;

public class BaseApplication extends Application {

    public static Context applicationContext;

    public static IWXAPI wxApi;

    public static Tencent tencentApi;

    /**
     * Bound to the main looper, so posted tasks, such as the delayed audit submits, run on the UI
     * thread.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());//全局唯一的UI主线程Handler

    public static List<Activity> activityStack = new ArrayList<Activity>();

    public static void exitApp(Context context) {
        LogUtils.logInfo(BaseApplication.class, "退出应用...");
        logout();
    }

    public static void logout() {
        LogUtils.logInfo(BaseApplication.class, "退出登录...");
        MessageQueue.getInstance().clear();

        // For BaseActivity entries, finish only posts the real finish. Their onDestroy removals
        // therefore run after this loop and the clear below, not during the iteration.
        for (Activity activity : activityStack) {
            if (activity != null) {
                activity.finish();
            }
        }
        activityStack.clear();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext, which runs before onCreate and so before any other code
        // of the app.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        applicationContext = this;

        UMConfigure.preInit(this, "YOUR_UMENG_APPKEY", "Channel ID");

        wxApi = WXAPIFactory.createWXAPI(this, WxConfig.appId, true);
        wxApi.registerApp(WxConfig.appId);

        PushInitializer.registerPush(this);
    }

}
