/*
 * A WebView that applies fixed settings on construction and removes three named JavaScript
 * interfaces. The settings turn on JavaScript and DOM storage, allow zoom without on-screen
 * controls, fit pages to the screen, block file access, allow compatible mixed content and fill
 * the parent. Callers may register a JsInteraction, which page scripts reach under the name it
 * supplies, with share() forwarding to onShare. allowFileAccess instead switches to local-file
 * mode with JavaScript off. The view also sends the back key to page history, pauses and resumes
 * timers with its lifecycle, and clears caches, cookies and web storage on request.
 */
package com.jalvitro.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

/**
 * 预设常用配置的WebView，可选注册一个供网页调用的分享接口
 */
public class WebViewWrapper extends WebView {
    /**
     * JsBridge reads this on every share() call. Passing null to addJsInteractive clears it, after
     * which an already registered bridge's share() does nothing.
     */
    private JsInteraction listener;

    public WebViewWrapper(Activity context) {
        super(context);

        configureSettings();
        removeBridges();
    }

    /**
     * 移除隐藏的系统接口，防止被攻击
     */
    private void removeBridges() {
        // Any exception from removal is ignored, so construction carries on.
        try {
            removeJavascriptInterface("accessibility");
            removeJavascriptInterface("accessibilityTraversal");
            removeJavascriptInterface("searchBoxJavaBridge_");
        } catch (Exception e) {

        }
    }

    @SuppressWarnings("deprecation")
    private void configureSettings() {
        WebSettings settings = this.getSettings();

        settings.setJavaScriptEnabled(true);//是否允许执行js，默认为false。设置true时，会提醒可能造成XSS漏洞
        settings.setBlockNetworkImage(false);// 解决图片不显示
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);//设置内置的缩放控件。若为false，则该WebView不可缩放
        settings.setDisplayZoomControls(false);
        settings.setDomStorageEnabled(true); // 开启DOM storage功能
        // 页面布局自适应
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setUseWideViewPort(true); // 此属性影响webView加载页面的大小。
        settings.setLoadWithOverviewMode(true);// 此属性用于设置加载进来的页面是否缩放以适应屏幕（True就是缩放适应）,Sets whether the WebView loads pages in overview mode, that is, zooms out the content to fit on screen by width.这个方法初始化webview是全屏缩放的大小的。
        settings.setJavaScriptCanOpenWindowsAutomatically(true);// 支持通过 JS 打开新窗口
        settings.setLoadsImagesAutomatically(true);// 支持自动加载图片
        settings.setSavePassword(false);
        // Disable access to asset, file schemes
        settings.setAllowFileAccess(false);// 禁止从文件系统加载内容，类似于跳转网页协议：file，content:/，本地的都不需要
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        //mixedContentMode android 5.0以上默认不支持Mixed Content,加入允许在https页面应用中，访问http图片等被动内容（脚本等主动内容仍不加载）
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        // FILL_PARENT in both directions, so the view takes the parent's full size.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);
        setLayoutParams(params);
    }

    /**
     * [Public] 加入JS交互监听
     *
     * @param l 监听
     */
    @SuppressLint("SetJavaScriptEnabled")
    @SuppressWarnings("deprecation")
    public void addJsInteractive(JsInteraction l) {
        listener = l;
        if (listener != null) {
            // JavaScript is switched on again here, so calling this after allowFileAccess leaves
            // file access and JavaScript both on; the order of the two calls decides the final
            // state.
            getSettings().setJavaScriptEnabled(true);
            addJavascriptInterface(new JsBridge(), listener.getName());
        }
    }

    /**
     * [Public] 开启文件访问（给本地文件浏览使用），同时关闭JS
     */
    @SuppressWarnings("deprecation")
    public void allowFileAccess() {
        getSettings().setAllowFileAccess(true);
        getSettings().setJavaScriptEnabled(false);
    }

    /**
     * [Public] 清除缓存、Cookie、WebView数据库和网页存储
     *
     * @param context 上下文
     */
    public void clearCache(final Context context) {
        // clearCache(true) also deletes on-disk cache files. After it, all cookies, the two
        // WebView database files if they exist, and all web storage are removed.
        clearCache(true);

        @SuppressWarnings("deprecation")
        CookieSyncManager syncManager = CookieSyncManager
                .createInstance(context);
        CookieManager manager = CookieManager.getInstance();
        manager.removeAllCookie();

        context.deleteDatabase("webview.db");
        context.deleteDatabase("webviewCache.db");
        WebStorage.getInstance().deleteAllData();
    }

    @Override
    public void destroy() {
        removeAllViews();
        super.destroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only when there is page history to return to; otherwise it goes to
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && canGoBack()) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        // pauseTimers acts on every WebView in the process, not only this one, so onResume must
        // run to restart their JavaScript timers.
        this.pauseTimers();
        super.onPause();
    }

    @Override
    public void onResume() {
        this.resumeTimers();
        super.onResume();
    }


    /**
     * [Public] 设置Client，传入null的不设置
     *
     * @param webViewClient     网页Client
     * @param webChromeClient   WebChromeClient
     */
    @SuppressWarnings("deprecation")
    public void setClient(WebViewClient webViewClient, WebChromeClient webChromeClient) {
        if (webViewClient != null) {
            setWebViewClient(webViewClient);
        }

        if (webChromeClient != null) {
            setWebChromeClient(webChromeClient);
        }
    }

    class JsBridge {
        @JavascriptInterface
        public void share() {
            if (listener != null) {
                listener.onShare();
            }
        }
    }

    /**
     * getName supplies the JavaScript object name given to addJavascriptInterface. onShare is
     * called from the bridge thread, not the UI thread.
     */
    public interface JsInteraction {
        String getName();

        void onShare();
    }
}
