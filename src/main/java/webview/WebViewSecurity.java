package webview;

import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebViewSecurity {
   /**
    * Changes only this WebView's settings. Every other WebView must be passed in separately.
    */
   public static void disableFileAccess(WebView wv)
   {
      // Disable access to local files from the WebView.
      WebSettings wvSettings	= wv.getSettings();
      wvSettings.setAllowFileAccess(false);
   }
}
