/*
 * Sets the text, shows the tip view, and hides it again after 4 seconds through a Handler bound to
 * the calling thread's Looper. If any argument is null, nothing happens.
 */
package com.jalvitro.utils;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

/**
 * 公用错误提示类Tip
 */
public class TextTipHelper {

	public void showTip(final View tipView,TextView textView,String text) {
		if (tipView != null && textView != null && text != null) {
			
			textView.setText(text);
			tipView.setVisibility(View.VISIBLE);
			
			new Handler().postDelayed(new Runnable() {
				public void run() {
					// The view becomes INVISIBLE rather than GONE, so it keeps its space in the
					// layout.
					tipView.setVisibility(View.INVISIBLE);
				}
			}, 4000);
		}		
	}
}
