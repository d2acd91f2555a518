/*
 * Builds styled text in TextViews with spans: appendTexts adds each Text with its own color and
 * size, and setLabelText writes a colored label followed by plain content.
 */
package com.jalvitro.utils;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.jalvitro.bean.Text;

/**
 * 文字多种样式辅助类
 */
public class TextSpanHelper {

    /**
     * 往 TextView 的后面添加多个文本，并设置文本的颜色大小
     * @param textView 要添加文本的组件
     * @param clear 是否清空已经存在的内容
     * @param texts 一个个文本，每个文本都有文本内容、文本颜色、文本大小
     */
    public void appendTexts(TextView textView, boolean clear, Text ...texts) {

        if (clear) {
            textView.setText("");
        }

        for (int i = 0; i < texts.length; i++) {

            Text text = texts[i];

            // Null entries and empty or whitespace-only content are skipped, so no span is made
            // for them.
            if (text == null || text.content == null || text.content.trim().equals("")) {
                continue;
            }

            SpannableString spannableString = new SpannableString(text.content);

            // Color.parseColor throws IllegalArgumentException for a color string it cannot parse;
            // this stops the loop, and the texts already appended stay in place.
            spannableString.setSpan(
                    new ForegroundColorSpan(Color.parseColor(text.color)),
                    0,
                    spannableString.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );

            // The true flag makes text.size a dip value instead of raw pixels.
            spannableString.setSpan(
                    new AbsoluteSizeSpan(text.size, true),
                    0,
                    spannableString.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );

            textView.append(spannableString);
        }
    }

    /**
     * 设置一个样式为 xx：xx 的标签文本
     */
    public void setLabelText(String labelName, String content, TextView v) {
        // The full-width colon is part of the colored span; content is appended after it without
        // any span.
        String labelTxt = labelName + "：";
        SpannableString labelString = new SpannableString(labelTxt);
        labelString.setSpan(new ForegroundColorSpan(Color.parseColor("#1E9D59")), 0, labelString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        v.setText(labelString);
        v.append(content);
    }
}
