// Stand-in for Umeng share (com.umeng.socialize, not served by any registry): a plain stand-in that lets the app's
// share buttons run. share() logs what would be shared and reports start and success to the callback.
package com.umeng.socialize;

import android.app.Activity;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private SHARE_MEDIA platform;
    private UMWeb web;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void share() {
        Log.i("ShareAction", "share to " + platform + ": " + (web == null ? "" : web.getTitle() + " " + web.toUrl()));
        // Reports success at once, with no app opened; Umeng reports after the target app returns.
        if (callback != null) {
            callback.onStart(platform);
            callback.onResult(platform);
        }
    }
}
