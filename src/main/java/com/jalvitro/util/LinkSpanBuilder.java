/*
 * A SpannableStringBuilder that appends text and then marks each pattern match with a click span.
 * The span keeps the context so it can start the view intent later.
 */
package com.jalvitro.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;

import android.text.SpannableStringBuilder;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Message text whose web addresses open in the browser when tapped.
 */
public class LinkSpanBuilder extends SpannableStringBuilder {
    private final Context context;

    public LinkSpanBuilder(Context context) {
        this.context = context;
    }

    /**
     * Sets the text and makes every match of the pattern a link to itself.
     */
    public LinkSpanBuilder findLinks(Pattern pattern, String text) {
        append(text);
        Matcher m = pattern.matcher(text);
        while (m.find()) {
            // Each match gets its own span, and that span holds its own url, so every link opens
            // its own text.
            final String url = m.group();
            setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // NEW_TASK lets the view intent start even when context is not an Activity,
                    // for example the application context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }
}
