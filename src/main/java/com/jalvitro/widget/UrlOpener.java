/*
 * Opens a link through a system chooser, so the user picks the handling app; null or empty URLs
 * return without starting anything.
 */
package com.jalvitro.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class UrlOpener {
    /** 打开外链 */
    public static void openUrl(Context context, String url) {
        if (TextUtils.isEmpty(url)) return;
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(
                Intent.ACTION_VIEW, uri);
        // Passing a null title to createChooser keeps the chooser's default title.
        context.startActivity(Intent.createChooser(intent, null));
    }
}
