/*
 * Shows a web address inside the app. The launching intent supplies a title and a URL, and
 * loadPage reads them and loads the URL into a WebViewWrapper that initViews creates and places in
 * the layout's container. Before each load a connectivity check picks one of two screens: the web
 * container with its progress bar, or a tap-to-retry reload layer. That layer's click handler
 * repeats the same check and load. Links with http or https stay in the view, other schemes go to
 * the system as view intents, and the lifecycle hooks pass resume, pause and destroy through to
 * the web view.
 */
package com.jalvitro.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvitro.R;
import com.jalvitro.getdata.PageLogApi;
import com.jalvitro.network.ApiEndpoints;
import com.jalvitro.network.NetworkUtils;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.ShareNotifier;
import com.jalvitro.utils.WebViewWrapper;

/**
 * 网页地址页面
 */
public class UrlActivity extends BaseActivity {

    /** The app's own pages, served under the backend's address. */
    public static final String PRIVACY_POLICY = "advertisements/app/yinsicelve.html";
    public static final String USER_AGREEMENT = "advertisements/app/yonghuxieyi.html";

    /** Opens one of the app's own pages here, under the given title. */
    public static Intent pageIntent(Context context, String title, String path) {
        Intent intent = new Intent(context, UrlActivity.class);
        intent.putExtra("title", title);
        // The path is appended to the base address as is, with no separator added. So
        // pageIntent(ctx, title, PRIVACY_POLICY) yields baseUrl directly followed by that path.
        // The "title" and "url" keys must match the ones loadPage reads.
        intent.putExtra("url", ApiEndpoints.baseUrl + path);
        return intent;
    }

    private RelativeLayout webContainer;
    private WebViewWrapper webView;
    private ProgressBar progressBar;

    /**
     * Set by loadPage from the intent and reused by the reload layer, so a retry loads the same
     * address. It stays null if the intent carries no "url" extra.
     */
    private String url;
    private ViewGroup reloadLayer;
    private TextView titleView;

    @Override
    public void checkUserClasses() {

    }

    @Override
    public void onResumeHook() {
        super.onResumeHook();
        // Keeps the web view's own pause and resume in step with the activity.
        webView.onResume();
    }

    @Override
    public void reportPageView(Context context) {
        PageLogApi.logPage(context, "Share URL details page");
    }


    @Override
    public void onPauseHook() {
        super.onPauseHook();
        webView.onPause();
    }

    @Override
    public void initViews() {
        super.initViews();
        setContentView(R.layout.activity_information_detail);

        View backView = findViewById(R.id.rl_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView = (TextView) findViewById(R.id.tv_title_center);
        webContainer = (RelativeLayout) findViewById(R.id.rl_webview);
        reloadLayer = (ViewGroup) findViewById(R.id.layer_reload);
        // This runs only on a tap, after initViews has finished, so progressBar and webView, which
        // are assigned further down, are already set.
        reloadLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //如果有网
                if (NetworkUtils.isNetworkConnected(getApplicationContext())) {
                    webContainer.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    reloadLayer.setVisibility(View.GONE);
                    webView.loadUrl(url);
                } else {
                    ShareNotifier.getInstance().showLongToast(getApplicationContext(), getResources().getString(R.string.no_network));
                    webContainer.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    reloadLayer.setVisibility(View.VISIBLE);
                }
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.progressBar4);

        // Created in code and added to the container rather than taken from the layout. It must
        // exist before loadPage runs at the end of this method.
        webView = new WebViewWrapper(this);
        webContainer.addView(webView);
        webView.setClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                //证书有问题时取消加载
                LogUtils.logInfo(getClass(), "证书有问题: " + error.getPrimaryError());
                // Cancelling aborts the load on a certificate error of any type, so the page is
                // not shown.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the web view handle a null address itself.
                if (null == url) return false;
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    // Web links load in this same view, and returning true stops the web view from
                    // also handling the navigation.
                    view.loadUrl(url);
                    return true;
                } else {
                    try {
                        // Any other scheme, for example tel: or mailto:, is handed to whatever app
                        // can view it. If no app can, the exception is swallowed and true is still
                        // returned, so the web view never tries to load it.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                    return true;
                }
            }
        }, new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar hides once progress passes 60 and shows at 60 or below; for example, 60
                // keeps it visible and 61 hides it.
                if (newProgress > 60) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });
        loadPage();
    }

    public void loadPage() {
        try {
            Intent intent = getIntent();
            String title = intent.getStringExtra("title");
            // Without a title extra, the title view keeps the text it already has.
            if (null != title) {
                titleView.setText(title);
            }
            url = intent.getStringExtra("url");
            LogUtils.logInfo(getClass(), "url: " + url);
        } catch (Exception e) {
            LogUtils.logError(getClass(), e);
        }

        //如果有网
        if (NetworkUtils.isNetworkConnected(getApplicationContext())) {
            // Connected: the web container and progress bar are shown and the reload layer is
            // hidden before the load starts.
            webContainer.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            reloadLayer.setVisibility(View.GONE);
            webView.loadUrl(url);
        } else {
            // Offline: a toast is shown and only the reload layer stays visible, waiting for a tap
            // to retry.
            ShareNotifier.getInstance().showLongToast(getApplicationContext(), getResources().getString(R.string.no_network));
            webContainer.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            reloadLayer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void releaseResources() {
        super.releaseResources();
        // The web view is destroyed after the base class has done its own release.
        webView.destroy();
    }
}
