/*
 * Lays out tags and student names as TextViews created at run time inside a LinearLayout the
 * caller passes in. The four flow methods wrap items onto new horizontal rows. Each one clears the
 * container and starts a row whenever the running width x is 0. It estimates each item's width as
 * measured text plus a fixed dp allowance, capped at the view's max width, and on overflow steps i
 * back and resets x so the same item is retried on a fresh row. The two scroll methods put all
 * items on one line. Once the estimate passes screen width minus 100dp, they pin the
 * HorizontalScrollView to that width and post a scroll to its right end.
 */
package com.jalvitro.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.jalvitro.R;
import com.jalvitro.bean.Label;
import com.jalvitro.bean.Student;

import java.util.ArrayList;

/**
 * Holds only static helpers and no fields, so nothing is shared between calls; each method clears
 * its container first and rebuilds all children.
 */
public class FlowTagLayout {

    /**
     * 按可用宽度逐行排列标签，首行前加头部图标
     */
    public static void populateLabels(Activity activity, LinearLayout aLinearLayout, ArrayList<Label> list,int leftOne) {

        // Draws tags in 10sp grey text, each capped at 94dp, on rows 24dp high; the first row also
        // starts with the head icon layout.
        String fontColor = "#B4B2B2";
        int gapDpToPx = 5; // 间距 dp
        int librarySpaceDpToPx = 11; // 文字外额外占用宽度 dp
        AndroidUtils androidUtils = new AndroidUtils();
        // Available row width in pixels: screen width, minus leftOne, minus 26dp. leftOne is
        // subtracted as is from a pixel width, so it is taken as pixels. Example: a 1080px screen
        // with leftOne 120 at density 3 gives 1080 - 120 - 78 = 882px.
        int layoutWidth = activity.getWindowManager().getDefaultDisplay().getWidth()-leftOne-androidUtils.dpToPx(activity,26);

        LinearLayout linearLayout = null;
        // Estimated pixels already used on the current row; 0 is the signal to open a new row,
        // both at the start and after a wrap.
        float x = 0;
        float maxWidth = androidUtils.dpToPx(activity,94);
        // Clearing first means repeated calls replace the tags instead of appending to them.
        aLinearLayout.removeAllViews();

        // Ensures that only the first row receives the head icon.
        boolean isStart = true;
        for(int i=0;i<list.size();i++) {
            if (x==0) {
                linearLayout = new LinearLayout(activity);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        androidUtils.dpToPx(activity,24)
                );
                linearLayout.setLayoutParams(linearLayoutParams);
                linearLayout.setPadding(androidUtils.dpToPx(activity,5), 0, androidUtils.dpToPx(activity,5), 0);
                linearLayout.setGravity(Gravity.CENTER_VERTICAL);
                aLinearLayout.addView(linearLayout);
                if (isStart) {
                    View galleryView = View.inflate(activity, R.layout.item_label_head_icon, null);
                    linearLayout.addView(galleryView);
                    // Reserves 20 raw pixels plus 10dp for the icon, e.g. 20 + 30 = 50px at
                    // density 3. This also leaves x non-zero, so the first tag joins this row
                    // instead of opening another.
                    x = x + 20 + androidUtils.dpToPx(activity, 10);
                    isStart = false;
                }
            }

            TextView aTextView = new TextView(activity);
            aTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            aTextView.setSingleLine(true);// 设置单行显示
            aTextView.setMaxWidth(androidUtils.dpToPx(activity,94));
            aTextView.setEllipsize(TextUtils.TruncateAt.END);
            // The id is the list index. A retried item gets a new TextView with the same id, but
            // the replaced one is never added, so ids stay unique within one call.
            aTextView.setId(i);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            params.setMargins(androidUtils.dpToPx(activity,gapDpToPx), 0, androidUtils.dpToPx(activity,gapDpToPx), 0);
            aTextView.setLayoutParams(params);
            aTextView.setText(list.get(i).labelName);
            aTextView.setPadding(androidUtils.dpToPx(activity,8), 1, androidUtils.dpToPx(activity,8), 1);
            aTextView.setBackgroundResource(R.drawable.bg_textview_focused);
            aTextView.setTextColor(Color.parseColor(fontColor));
            // 计算每个TextView的宽度
            Paint paint = aTextView.getPaint(); // 获取TextView的Paint对象
            paint.setTextSize(aTextView.getTextSize()); // 设置Paint的字体大小与TextView一致
            // 计算文字的宽度（注意考虑padding和其他空白）
            float textWidth = paint.measureText((String) aTextView.getText()) + androidUtils.dpToPx(activity, gapDpToPx*3+librarySpaceDpToPx);
            // 判断文字宽度是否超过最大宽度，如果超过则只取最大宽度
            if (textWidth > maxWidth) {
                // The cap matches setMaxWidth: longer text is ellipsized and never takes more than
                // 94dp on screen.
                textWidth = maxWidth;
            }

            // The estimate is text width plus dp(5*3 + 11) = 26dp for padding, margins and
            // spacing. Example at density 3: 60px of text gives 60 + 78 = 138px, under the 282px
            // cap. x is updated before the fit test, and a wrap resets it, so the overflowing
            // width is not carried onto the next row.
            x = x + textWidth;
            // 超出一行宽度时换行，重新处理当前标签
            if (x > layoutWidth ) {
                // Stepping i back makes the loop's i++ revisit the same item, which is rebuilt on
                // a new row because x is 0. This relies on one capped item fitting an empty row,
                // i.e. layoutWidth at least maxWidth. The rejected TextView is simply dropped.
                i--;
                x = 0;
            } else {
                // linearLayout is non-null here because the first pass always has x == 0 and
                // creates a row.
                linearLayout.addView(aTextView);// 一个标签加入到linearLayout中
            }

        }
    }

    /**
     * 按可用宽度逐行排列带删除图标的标签，点击标签回调监听器
     */
    public static void populateRemovableLabels(Activity activity, LinearLayout aLinearLayout, ArrayList<Label> list,int leftOne, OnLabelClickListener onLabelClickListener) {

        // Same wrapping as populateLabels but without the head icon, with 12sp text, a 125dp cap,
        // 29dp rows and a trailing remove icon; a click on a tag reports its Label.
        String fontColor = "#919191";
        int gapDpToPx = 5; // 间距 dp
        int librarySpaceDpToPx = 11; // 文字外额外占用宽度 dp
        AndroidUtils androidUtils = new AndroidUtils();
        // Only 16dp is held back here, against 26dp in populateLabels.
        int layoutWidth = activity.getWindowManager().getDefaultDisplay().getWidth()-leftOne-androidUtils.dpToPx(activity,16);

        LinearLayout linearLayout = null;
        float x = 0;
        float maxWidth = androidUtils.dpToPx(activity,125);
        aLinearLayout.removeAllViews();

        for(int i=0;i<list.size();i++) {
            if (x==0) {
                linearLayout = new LinearLayout(activity);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        androidUtils.dpToPx(activity,29)
                );
                linearLayout.setLayoutParams(linearLayoutParams);
                linearLayout.setPadding(androidUtils.dpToPx(activity,5), 0, androidUtils.dpToPx(activity,5), 0);
                aLinearLayout.addView(linearLayout);
            }

            TextView aTextView = new TextView(activity);
            aTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            aTextView.setSingleLine(true);// 设置单行显示
            aTextView.setMaxWidth(androidUtils.dpToPx(activity,125));
            aTextView.setEllipsize(TextUtils.TruncateAt.END);
            aTextView.setId(i);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            params.setMargins(androidUtils.dpToPx(activity,gapDpToPx), 0, androidUtils.dpToPx(activity,gapDpToPx), 0);
            aTextView.setLayoutParams(params);
            aTextView.setText(list.get(i).labelName);
            aTextView.setPadding(androidUtils.dpToPx(activity,8), 3, androidUtils.dpToPx(activity,8), 3);
            aTextView.setBackgroundResource(R.drawable.bg_audio);

            // The remove icon is loaded with the activity's theme and may be null. In that case no
            // icon is drawn, but the width estimate below still reserves room for it.
            Drawable drawable = ResourcesCompat.getDrawable(activity.getResources(), R.drawable.remove_label, activity.getTheme());

            if (drawable != null) {
                // setCompoundDrawables draws with the drawable's current bounds, so they must be
                // set first; the minimum size is used as the icon size.
                drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
            }

            aTextView.setCompoundDrawables(null,null,drawable,null);
            // 14 is raw pixels, not dp.
            aTextView.setCompoundDrawablePadding(14);
            aTextView.setTextColor(Color.parseColor(fontColor));
            // 计算每个TextView的宽度
            Paint paint = aTextView.getPaint(); // 获取TextView的Paint对象
            paint.setTextSize(aTextView.getTextSize()); // 设置Paint的字体大小与TextView一致
            // 计算文字的宽度（注意考虑padding、删除图标和其他空白）
            float textWidth = paint.measureText((String) aTextView.getText()) + androidUtils.dpToPx(activity, gapDpToPx*3+librarySpaceDpToPx) + 31;
            // 判断文字宽度是否超过最大宽度，如果超过则只取最大宽度
            if (textWidth > maxWidth) {
                textWidth = maxWidth;
            }

            // The estimate adds 31 raw pixels to the usual 26dp allowance, for the icon and its
            // padding. Example at density 3: 90px of text gives 90 + 78 + 31 = 199px, under the
            // 375px cap of 125dp.
            x = x + textWidth;
            // 超出一行宽度时换行，重新处理当前标签
            if (x > layoutWidth ) {
                i--;
                x = 0;
            } else {
                // The Label is held in a local per tag so each click reports its own item, not
                // whatever i holds later.
                Label itemLabel = list.get(i);
                // Only tags that are actually added get a listener; a TextView rejected on a wrap
                // is discarded without one.
                aTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is used only at click time, so it must be non-null whenever
                        // a tag can be clicked.
                        onLabelClickListener.onLabelClick(itemLabel);
                    }
                });
                linearLayout.addView(aTextView);// 一个标签加入到linearLayout中
            }

        }
    }

    /**
     * Callback through which populateRemovableLabels hands back the Label whose tag was clicked.
     */
    public interface OnLabelClickListener {
        void onLabelClick(Label label);
    }

    /**
     * 按可用宽度逐行排列学生姓名
     */
    public static void populateStudents(Activity activity, LinearLayout aLinearLayout, ArrayList<Student> list,int leftOne) {

        // Wraps student names at 12sp, each capped at 76dp, on rows 31dp high. Unlike the label
        // methods, the rows get no padding or gravity, and only leftOne is subtracted from the
        // screen width.
        String fontColor = "#969191";
        int gapDpToPx = 4; // 间距 dp
        int librarySpaceDpToPx = 12; // 文字外额外占用宽度 dp
        AndroidUtils androidUtils = new AndroidUtils();
        int layoutWidth = activity.getWindowManager().getDefaultDisplay().getWidth()-leftOne;

        LinearLayout linearLayout = null;
        float x = 0;
        float maxWidth = androidUtils.dpToPx(activity,76);
        aLinearLayout.removeAllViews();

        for(int i=0;i<list.size();i++) {
            if (x==0) {
                linearLayout = new LinearLayout(activity);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        androidUtils.dpToPx(activity,31)
                );
                linearLayout.setLayoutParams(linearLayoutParams);
                aLinearLayout.addView(linearLayout);
            }

            TextView aTextView = new TextView(activity);
            aTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            aTextView.setSingleLine(true);// 设置单行显示
            aTextView.setMaxWidth(androidUtils.dpToPx(activity, 76));
            aTextView.setEllipsize(TextUtils.TruncateAt.END);
            aTextView.setId(i);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            // Margins of 4dp on all four sides, so part of the vertical spacing between rows also
            // comes from here.
            params.setMargins(androidUtils.dpToPx(activity,gapDpToPx), androidUtils.dpToPx(activity,gapDpToPx), androidUtils.dpToPx(activity,gapDpToPx), androidUtils.dpToPx(activity,gapDpToPx));
            aTextView.setLayoutParams(params);
            aTextView.setText(list.get(i).studentName);
            aTextView.setPadding(androidUtils.dpToPx(activity,8), androidUtils.dpToPx(activity,4), androidUtils.dpToPx(activity,8), androidUtils.dpToPx(activity,4));
            aTextView.setBackgroundResource(R.drawable.bg_student);
            aTextView.setTextColor(Color.parseColor(fontColor));

            // 计算每个TextView的宽度
            Paint paint = aTextView.getPaint(); // 获取TextView的Paint对象
            paint.setTextSize(aTextView.getTextSize()); // 设置Paint的字体大小与TextView一致
            // 计算文字的宽度（注意考虑padding和其他空白）
            float textWidth = paint.measureText((String) aTextView.getText()) + androidUtils.dpToPx(activity, gapDpToPx*3+librarySpaceDpToPx);
            // 判断文字宽度是否超过最大宽度，如果超过则只取最大宽度
            if (textWidth > maxWidth) {
                textWidth = maxWidth;
            }

            // The allowance is dp(4*3 + 12) = 24dp. Example at density 2: 50px of text gives 50 +
            // 48 = 98px, under the 152px cap of 76dp.
            x = x + textWidth;
            // 超出一行宽度时换行，重新处理当前项
            if (x > layoutWidth ) {
                // Same retry as in populateLabels: the next pass rebuilds this item on a new row.
                i--;
                x = 0;
            } else {
                linearLayout.addView(aTextView);// 一个标签加入到linearLayout中
            }

        }
    }

    /**
     * 按可用宽度逐行排列标签
     */
    public static void populateCompactLabels(Activity activity, LinearLayout aLinearLayout, ArrayList<Label> list,int leftOne) {

        // Same as populateLabels without the head icon or the 26dp deduction, using 12sp text,
        // 29dp rows and a different background.
        String fontColor = "#919191";
        int gapDpToPx = 5; // 间距 dp
        int librarySpaceDpToPx = 11; // 文字外额外占用宽度 dp
        AndroidUtils androidUtils = new AndroidUtils();
        int layoutWidth = activity.getWindowManager().getDefaultDisplay().getWidth()-leftOne;

        LinearLayout linearLayout = null;
        float x = 0;
        float maxWidth = androidUtils.dpToPx(activity,94);
        aLinearLayout.removeAllViews();

        for(int i=0;i<list.size();i++) {
            if (x==0) {
                linearLayout = new LinearLayout(activity);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        androidUtils.dpToPx(activity,29)
                );
                linearLayout.setLayoutParams(linearLayoutParams);
                linearLayout.setPadding(androidUtils.dpToPx(activity,5), 0, androidUtils.dpToPx(activity,5), 0);
                linearLayout.setGravity(Gravity.CENTER_VERTICAL);
                aLinearLayout.addView(linearLayout);
            }

            TextView aTextView = new TextView(activity);
            aTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            aTextView.setSingleLine(true);// 设置单行显示
            aTextView.setMaxWidth(androidUtils.dpToPx(activity,94));
            aTextView.setEllipsize(TextUtils.TruncateAt.END);
            aTextView.setId(i);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            params.setMargins(androidUtils.dpToPx(activity,gapDpToPx), 0, androidUtils.dpToPx(activity,gapDpToPx), 0);
            aTextView.setLayoutParams(params);
            aTextView.setText(list.get(i).labelName);
            aTextView.setPadding(androidUtils.dpToPx(activity,8), 3, androidUtils.dpToPx(activity,8), 3);
            aTextView.setBackgroundResource(R.drawable.bg_memo_detial_label);
            aTextView.setTextColor(Color.parseColor(fontColor));
            // 计算每个TextView的宽度
            Paint paint = aTextView.getPaint(); // 获取TextView的Paint对象
            paint.setTextSize(aTextView.getTextSize()); // 设置Paint的字体大小与TextView一致
            // 计算文字的宽度（注意考虑padding和其他空白）
            float textWidth = paint.measureText((String) aTextView.getText()) + androidUtils.dpToPx(activity, gapDpToPx*3+librarySpaceDpToPx);
            // 判断文字宽度是否超过最大宽度，如果超过则只取最大宽度
            if (textWidth > maxWidth) {
                textWidth = maxWidth;
            }

            x = x + textWidth;
            // 超出一行宽度时换行，重新处理当前标签
            if (x > layoutWidth ) {
                i--;
                x = 0;
            } else {
                linearLayout.addView(aTextView);// 一个标签加入到linearLayout中
            }

        }
    }

    /**
     * 在横向滚动条中排列名称（取 "id&name" 之后的部分），超出最大宽度时固定宽度并滚动到最右
     */
    public static void populateNameTagsScroll(Activity activity, HorizontalScrollView aHorizontalScrollView, LinearLayout aLinearLayout, ArrayList<String> nameTags) {

        String fontColor = "#cccccc";
        int gapDpToPx = 27; // 非首项文字外额外占用宽度 dp
        int librarySpaceDpToPx = 16; // 首项文字外额外占用宽度 dp
        AndroidUtils androidUtils = new AndroidUtils();
        // Width limit for the scroll view: screen width minus 100dp. Example: 1080px at density 3
        // gives 780px.
        int maxWidth = activity.getWindowManager().getDefaultDisplay().getWidth()-androidUtils.dpToPx(activity,100);

        aLinearLayout.removeAllViews();

        // With no tags the loop never runs, so this is the only place the scroll view is set back
        // to wrap its content.
        if (nameTags.isEmpty()) {
            aHorizontalScrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        // 计算每个TextView的宽度
        float x = 0;
        for(int i=0;i<nameTags.size();i++) {
            TextView aTextView = new TextView(activity);
            aTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            aTextView.setSingleLine(true);// 设置单行显示
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            if (i>0) {
                // Only items after the first get an 11dp left gap, which is why their width
                // allowance is larger.
                params.setMargins(androidUtils.dpToPx(activity,11), 0, 0, 0);
            }
            aTextView.setLayoutParams(params);
            // split takes a regex, but this separator has no special characters, so it splits
            // literally. Index 1 needs non-empty text after the first "id&name"; otherwise the
            // array has one element and this throws. Text after a second separator is dropped.
            aTextView.setText(nameTags.get(i).split("id&name")[1]);
            aTextView.setPadding(androidUtils.dpToPx(activity,8), androidUtils.dpToPx(activity,4), androidUtils.dpToPx(activity,8), androidUtils.dpToPx(activity,4));
            aTextView.setBackgroundResource(R.drawable.bg_corner4_f5f5f5);
            aTextView.setTextColor(Color.parseColor(fontColor));

            // Each tag is added before it is measured, so every name is shown; nothing wraps here,
            // unlike in the flow methods.
            aLinearLayout.addView(aTextView);// 一个标签加入到linearLayout中

            // 计算每个TextView的宽度
            Paint paint = aTextView.getPaint(); // 获取TextView的Paint对象
            paint.setTextSize(aTextView.getTextSize()); // 设置Paint的字体大小与TextView一致
            // 计算文字的宽度（注意考虑padding和其他空白）
            if (i>0) {
                // 27dp is the 11dp margin plus 8dp of padding on each side.
                x = x + paint.measureText((String) aTextView.getText()) + androidUtils.dpToPx(activity, gapDpToPx);
            } else {
                // 16dp is the 8dp padding on each side; the first tag has no margin.
                x = x + paint.measureText((String) aTextView.getText()) + androidUtils.dpToPx(activity, librarySpaceDpToPx);
            }
            // x only grows, so once the limit is passed every later item takes this branch too;
            // the params set by the last item are the ones that remain.
            if (x > maxWidth) {
                // These are LinearLayout params, so the scroll view is expected to sit in a
                // LinearLayout.
                aHorizontalScrollView.setLayoutParams(new LinearLayout.LayoutParams(maxWidth, LinearLayout.LayoutParams.MATCH_PARENT));
                // The new Handler binds to the calling thread's Looper. The 30ms delay runs the
                // scroll after this method returns, and each item over the limit posts its own
                // scroll.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // FOCUS_RIGHT moves to the far end, so the names added last are visible.
                        aHorizontalScrollView.fullScroll(View.FOCUS_RIGHT);
                    }
                }, 30);
            } else {
                aHorizontalScrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
            }
        }
    }

    /**
     * 在横向滚动条中排列学生姓名，超出最大宽度时固定宽度并滚动到最右
     */
    public static void populateStudentsScroll(Activity activity, HorizontalScrollView aHorizontalScrollView, LinearLayout aLinearLayout, ArrayList<Student> list) {

        // Same single-line layout as populateNameTagsScroll, using each Student's name directly.
        String fontColor = "#cccccc";
        int gapDpToPx = 27; // 非首项文字外额外占用宽度 dp
        int librarySpaceDpToPx = 16; // 首项文字外额外占用宽度 dp
        AndroidUtils androidUtils = new AndroidUtils();
        int maxWidth = activity.getWindowManager().getDefaultDisplay().getWidth()-androidUtils.dpToPx(activity,100);

        aLinearLayout.removeAllViews();

        // An empty list sets the scroll view to wrap content; otherwise the last iteration decides
        // its width.
        if (list.size()==0) {
            aHorizontalScrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        // 计算每个TextView的宽度
        float x = 0;
        for(int i=0;i<list.size();i++) {
            TextView aTextView = new TextView(activity);
            aTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            aTextView.setSingleLine(true);// 设置单行显示
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            if (i>0) {
                params.setMargins(androidUtils.dpToPx(activity,11), 0, 0, 0);
            }
            aTextView.setLayoutParams(params);
            aTextView.setText(list.get(i).studentName);
            aTextView.setPadding(androidUtils.dpToPx(activity,8), androidUtils.dpToPx(activity,4), androidUtils.dpToPx(activity,8), androidUtils.dpToPx(activity,4));
            aTextView.setBackgroundResource(R.drawable.bg_corner4_f5f5f5);
            aTextView.setTextColor(Color.parseColor(fontColor));

            aLinearLayout.addView(aTextView);// 一个标签加入到linearLayout中

            // 计算每个TextView的宽度
            Paint paint = aTextView.getPaint(); // 获取TextView的Paint对象
            paint.setTextSize(aTextView.getTextSize()); // 设置Paint的字体大小与TextView一致
            // 计算文字的宽度（注意考虑padding和其他空白）
            if (i>0) {
                // The allowances match populateNameTagsScroll: 27dp for every item after the
                // first, 16dp for the first.
                x = x + paint.measureText((String) aTextView.getText()) + androidUtils.dpToPx(activity, gapDpToPx);
            } else {
                x = x + paint.measureText((String) aTextView.getText()) + androidUtils.dpToPx(activity, librarySpaceDpToPx);
            }
            // Example at density 3, with a 780px limit and 200px names: x goes 248, 529, 810, so
            // the third name pins the width to 780px and posts the scroll.
            if (x > maxWidth) {
                aHorizontalScrollView.setLayoutParams(new LinearLayout.LayoutParams(maxWidth, LinearLayout.LayoutParams.MATCH_PARENT));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        aHorizontalScrollView.fullScroll(View.FOCUS_RIGHT);
                    }
                }, 30);
            } else {
                aHorizontalScrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
            }
        }
    }
}
