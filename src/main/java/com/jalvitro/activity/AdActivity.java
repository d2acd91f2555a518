/*
 * Shows a web page, whose address comes from the launching intent, in a WebView wrapper placed
 * inside a container, with a progress bar and a tap-to-retry layer used when there is no network.
 * initViews builds the views and registers a script bridge that shares the page to WeChat. It also
 * sets URL routing and progress handling, and then calls loadIntentData, which reads the extras
 * and either loads the page or shows the reload layer. The resume, pause and release hooks pass
 * the matching lifecycle calls on to the WebView.
 */
package com.jalvitro.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvitro.R;
import com.jalvitro.network.NetworkUtils;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.SocialShareHelper;
import com.jalvitro.utils.ShareNotifier;
import com.jalvitro.utils.WebViewWrapper;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 广告页
 */
public class AdActivity extends BaseActivity {

    /**
     * Filled from intent extras in loadIntentData. A missing extra leaves its field null, and the
     * share callback sends it on as null.
     */
    private String shareTitle, url, shareImage, shareUrl, shareContent;
    private WebViewWrapper webView;
    private TextView titleView;
    private ProgressBar progressBar;
    private RelativeLayout webContainer;
    private ViewGroup reloadLayer;
    @Override
    public void initViews() {
        super.initViews();
        setContentView(R.layout.activity_ad_detial);
        findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView = (TextView) findViewById(R.id.tv_title_center);
        webContainer = (RelativeLayout) findViewById(R.id.rl_webview);
        reloadLayer = (ViewGroup) findViewById(R.id.layer_reload);
        // Repeats the connectivity check in loadIntentData, so a tap either reloads the stored url
        // or keeps the retry layer up with a toast.
        reloadLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        // This is assigned after the reload listener is set. The listener reads it only when
        // tapped, by which time it is set.
        progressBar = (ProgressBar) findViewById(R.id.progressBar4);
       webView = new WebViewWrapper(this);
        webContainer.addView(webView);
        webView.addJsInteractive(new WebViewWrapper.JsInteraction() {
            @Override
            public void onShare() {
                // Posting to the view's queue runs the share on the main thread rather than on the
                // thread that called the bridge.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        final SocialShareHelper socialShare = new SocialShareHelper(AdActivity.this);
                        socialShare.shareWebPageWithThumb(
                                shareTitle, shareContent, shareUrl, shareImage, SHARE_MEDIA.WEIXIN);
                    }
                });
            }

            @Override
            public String getName() {
                // Pages reach this bridge under the script name android_share.
                return "android_share";
            }
        });
        webView.setClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url == null) {
                    return false;
                }
                // Web links stay in this WebView. Any other scheme is handed to the system as a
                // browsable VIEW intent.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    view.loadUrl(url);
                    return true;
                }
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // Clearing the component lets the system pick the handling app from the URI
                    // alone.
                    intent.setComponent(null);
                    startActivity(intent);
                    return true;
                } catch (Exception e) {
                    // When no app can take the URI, returning false leaves the load to the
                    // WebView.
                    return false;
                }
            }
        }, new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar hides once progress passes 60. For example, 45 shows it and 61 hides it.
                if (newProgress > 60) {
                    progressBar.setVisibility(View.GONE);
                }else{
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });

        // This must run after the views and the WebView exist, because loadIntentData sets text on
        // them and loads into them.
        loadIntentData();
    }

    @Override
    public void reportPageView(Context m) {

    }

    public void loadIntentData() {
        try {
            Intent intent = getIntent();
            shareTitle = intent.getStringExtra("shareTitle");
            if (shareTitle != null) {
                // The layout's own title stays when no shareTitle extra was passed.
                titleView.setText(shareTitle);
            }
            url = intent.getStringExtra("url");
            shareImage = intent.getStringExtra("img");
            shareUrl = intent.getStringExtra("shareUrl");
            shareContent = intent.getStringExtra("shareContent");
        } catch (Exception ex) {
            LogUtils.logError(AdActivity.this.getClass(), ex);
        }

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

    @Override
    public void onResumeHook() {
        super.onResumeHook();
        webView.onResume();
    }

    @Override
    public void onPauseHook() {
        super.onPauseHook();
        webView.onPause();
    }

    @Override
    public void releaseResources() {
        super.releaseResources();
        webView.destroy();
    }
}
