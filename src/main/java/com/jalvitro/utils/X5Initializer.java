/*
 * Starts setup of the X5 web engine, allowing the engine download over mobile data, and once the
 * SDK reports back, stores in a static flag whether the X5 core loaded.
 */
package com.jalvitro.utils;

import android.content.Context;
import android.util.Log;

import com.tencent.smtt.sdk.QbSdk;

/**
 * X5WebView预初始化类
 * 负责X5 WebView内核的初始化
 *
 */
public class X5Initializer {

    /** X5内核是否加载成功 */
    private static boolean initialized;

    static void setInitialized(boolean initialized) {
        X5Initializer.initialized = initialized;
    }

    /**
     * 初始化X5内核
     *
     * @param context 上下文
     */
    public static void initX5(Context context){
        QbSdk.setDownloadWithoutWifi(true);//非wifi条件下允许下载X5内核
        QbSdk.initX5Environment(context, new QbSdk.PreInitCallback() {

            @Override
            public void onCoreInitFinished() {
                // 核心初始化完成
                Log.i("TBS-DEBUG", "X5核心初始化完成");
            }

            @Override
            public void onViewInitFinished(boolean isX5Core) {
                // isX5Core 表示X5内核是否加载成功
                Log.i("TBS-DEBUG", "X5是否加载成功: " + isX5Core);
                LogUtils.logInfo(X5Initializer.class,"X5内核加载状态: " + isX5Core);
                // The flag stays false until this callback runs, and false here means the X5 core
                // did not load.
                setInitialized(isX5Core);
            }
        });
    }
}
