/*
 * Builds guide bubbles: an ImageView whose bitmap is a filled rounded rectangle joined to a
 * triangular arrow on one edge, with lines of white text inside, placed on screen through
 * translation. Sizes are pixel values held in fields that the constructor converts from dp.
 * measureBubbleWidth and measureBubbleHeight size the bitmap, and createBubbleBitmap draws it from
 * the same fields, so the two must see the same values. createCopyBubble rewrites the colour and
 * size fields on the instance, so any bubble the same object draws afterwards keeps those smaller
 * sizes and the darker colour.
 */
package com.jalvitro.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalvitro.R;

public class BubbleTipUtil {

    /**
     * 气泡在目标View的位置
     */
    public enum Orientation {
        /**
         * Names the edge that carries the arrow. Top draws the arrow on the top edge and, in
         * createBubbleForView, places the bubble below the view; Left places the bubble to the
         * right of the view, and so on.
         */
        Left, Top, Right, Bottom;
    }

    /**
     * 内容与左右上下(或上下左右)边的距离
     */
    private int padding16;
    /**
     * 字体大小 公用的时候需要单独修改的地方
     */
    private int sp18;
    /**
     * 两条文本的间距
     */
    private final int dp6;
    /**
     * 箭头顶点和图形间的距离(箭头大小)
     */
    private int dp12;
    /**
     * 箭头半径大小
     */
    private int dp8;
    /**
     * 矩形圆角半径
     */
    private final int dp10;
    /**
     * dp到px转换
     */
    private final AndroidUtils dpConverter = new AndroidUtils();
    /**
     * 大气泡颜色
     */
    private int bubbleBackgroundColor = Color.parseColor("#29baa3");

    private final Activity activity;

    public BubbleTipUtil(Activity activity) {
        this.activity = activity;
        padding16 = dpConverter.dpToPx(activity, 16);
        sp18 = dpConverter.dpToPx(activity, 18);
        dp6 = dpConverter.dpToPx(activity, 6);
        dp12 = dpConverter.dpToPx(activity, 12);
        dp8 = dpConverter.dpToPx(activity, 8);
        dp10 = dpConverter.dpToPx(activity, 10);
    }

    /**
     * 根据左右上下和内容绘制bitmap
     */
    private Bitmap createBubbleBitmap(Orientation orientation, int arrowOffset, int arrowOffsetY, String[] msgs) {
        // Null messages give a null bitmap. Every element must be non-null, since the measure
        // methods read each one's length.
        if (msgs == null)
            return null;

        int bitmapWidth = measureBubbleWidth(orientation, msgs);
        int bitmapHeight = measureBubbleHeight(orientation, msgs);
        // 文本开始绘制的x、y坐标
        int textX = padding16;
        int textY = padding16 + sp18;

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        paint.setColor(bubbleBackgroundColor);

        Path trianglePath = new Path();
        RectF rectF;
        switch (orientation) {
            case Top:
                // The arrow tip is at (arrowOffset, 0), its base is 2*dp8 wide and dp12 deep, and
                // the rectangle starts dp12 lower so the two shapes join.
                trianglePath.moveTo(arrowOffset - dp8, dp12);
                trianglePath.lineTo(arrowOffset, 0);
                trianglePath.lineTo(arrowOffset + dp8, dp12);
                rectF = new RectF(0, dp12, bitmapWidth, bitmapHeight);
                textX = padding16;
                textY = padding16 + sp18 + dp12; // 箭头偏移要加上
                break;
            case Bottom:
                trianglePath.moveTo(arrowOffset - dp8, bitmapHeight - dp12);
                trianglePath.lineTo(arrowOffset, bitmapHeight);
                trianglePath.lineTo(arrowOffset + dp8, bitmapHeight - dp12);
                rectF = new RectF(0, 0, bitmapWidth, bitmapHeight - dp12);
                textX = padding16;
                break;
            case Right:
                trianglePath.moveTo(bitmapWidth - dp12, arrowOffsetY - dp8);
                trianglePath.lineTo(bitmapWidth, arrowOffsetY);
                trianglePath.lineTo(bitmapWidth - dp12, arrowOffsetY + dp8);
                rectF = new RectF(0, 0, bitmapWidth - dp12, bitmapHeight);
                textX = padding16;
                break;
            case Left:
                // For Left and Right, arrowOffsetY is the tip's y; the text moves right by dp12
                // only when the arrow is on the left.
                trianglePath.moveTo(dp12, arrowOffsetY - dp8);
                trianglePath.lineTo(0, arrowOffsetY);
                trianglePath.lineTo(dp12, arrowOffsetY + dp8);
                rectF = new RectF(dp12, 0, bitmapWidth, bitmapHeight);
                textX = padding16 + dp12; // 箭头偏移要加上
                break;
            default:
                return null;
        }
        trianglePath.close();
        // 生成bitmap
        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        canvas.drawPath(trianglePath, paint);
        canvas.drawRoundRect(rectF, dp10, dp10, paint);

        // 内容
        paint.setColor(Color.WHITE);
        paint.setTextSize(sp18);
        for (int i = 0; i < msgs.length; ++i) {
            String text = msgs[i];
            canvas.drawText(text, textX, textY + (sp18 + dp6) * i, paint);
        }

        return bitmap;
    }

    /**
     * 计算左右上下气泡大小 高度
     */
    private int measureBubbleHeight(Orientation orientation, String[] msgs) {
        if (msgs == null)
            return 0;

        // padding + 文本大小 + 文本间距
        int height = padding16 * 2 + sp18 * msgs.length + dp6 * (msgs.length - 1);
        switch (orientation) {
            case Top:
            case Bottom:
                height += dp12;
                break;
            default:
                break;
        }
        return height;
    }

    /**
     * 计算左右上下气泡大小 宽度
     */
    private int measureBubbleWidth(Orientation orientation, String[] msgs) {
        if (msgs == null)
            return 0;

        int len = 0;
        for (String text : msgs) {
            if (text.length() > len) {
                len = text.length();
            }
        }
        // padding + 文本大小 + 字符间距
        int width;

        // Width is estimated from the longest string's character count, not from measured text.
        // Each character counts as sp18 wide for a language starting with zh, otherwise as 0.6 of
        // that. Five characters at 16 and 18 px give 122 or 86.
        if (AndroidUtils.getLanguage(activity).startsWith("zh")) {
            width = padding16 * 2 + sp18 * len;
        } else {
            width = (int) (padding16 * 2 + sp18 * len * 0.6);

        }

        switch (orientation) {
            case Left:
            case Right:
                width += dp12;
                break;
            default:
                break;
        }
        return width;
    }

    /**
     * 创建复制
     */
    public ImageView createCopyBubble(int x, int y) {

        // These assignments persist on the instance: the colour becomes translucent black, the
        // arrow depth field dp12 is set to 10 dp, padding to 10 dp and text size to 14.
        bubbleBackgroundColor = Color.parseColor("#99000000");    // 小气泡颜色.
        dp8 = dpConverter.dpToPx(activity, 8);
        dp12 = dpConverter.dpToPx(activity, 10);
        padding16 = dpConverter.dpToPx(activity, 10);
        sp18 = dpConverter.dpToPx(activity, 14);

        ImageView bubbleView = new ImageView(activity);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        bubbleView.setLayoutParams(lp);

        Orientation po = Orientation.Bottom;
        int width = measureBubbleWidth(po, new String[]{activity.getResources().getString(R.string.copy)});
        bubbleView.setImageBitmap(createBubbleBitmap(po, width / 2, width / 2, new String[]{activity.getResources().getString(R.string.copy)}));
        // The arrow is at the bubble's horizontal centre, so shifting left by half the width puts
        // the tip over x; vertically, the bubble's bottom ends 70 px above y.
        bubbleView.setTranslationX(x - width / 2f);
        bubbleView.setTranslationY(y - measureBubbleHeight(po, new String[]{activity.getResources().getString(R.string.copy)}) - 70);
        return bubbleView;
    }

    /**
     * 根据View的为止创建一个气泡引导图
     */
    public ImageView createBubbleForView(Orientation orientation, String[] msgs, View view) {
        int widowWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        ImageView bubbleView = new ImageView(activity);
        int[] viewLocation = new int[2];
        view.getLocationOnScreen(viewLocation);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        bubbleView.setLayoutParams(lp);
        // 箭头偏移 箭头相对view中间偏移
        // 气泡x坐标 以view x中间为准
        int measureWidth = measureBubbleWidth(orientation, msgs);

        // Scales the view's centre x from window width to bubble width, so the bubble stays on
        // screen. For a window 1000 wide, a view centre at 250 and a bubble 200 wide, arrowOffset
        // is 50 and bubbleX is 200, so the tip lands at 250 and the bubble spans 200 to 400.
        int arrowOffset = (viewLocation[0] + view.getWidth() / 2) * measureWidth / widowWidth;
        int bubbleX;
        // A view flush with the left or right screen edge pins the bubble to that edge and keeps
        // the tip over the view's centre. A centred view centres the bubble and keeps the scaled
        // offset, which then falls near the bubble's middle.
        if (viewLocation[0] == 0) { // 最左边
            bubbleX = 0;
            arrowOffset = view.getWidth() / 2;
        } else if (viewLocation[0] + view.getWidth() == widowWidth) { // 最右边
            bubbleX = widowWidth - measureWidth;
            arrowOffset = measureWidth - view.getWidth() / 2;
        } else if (viewLocation[0] + view.getWidth() / 2 == widowWidth / 2) { // 中间
            bubbleX = (widowWidth - measureWidth) / 2;
        } else { // 其他，首先确保View X坐标水平对准气泡点
            bubbleX = viewLocation[0] + view.getWidth() / 2 - arrowOffset;
        }
        // 左右气泡箭头在气泡高度中间
        int arrowOffsetY = measureBubbleHeight(orientation, msgs) / 2;
        bubbleView.setImageBitmap(createBubbleBitmap(orientation, arrowOffset, arrowOffsetY, msgs));
        bubbleView.setTranslationX(bubbleX);
        // 气泡y坐标 在View上面的，需要气泡高度
        switch (orientation) {
            case Top:
                bubbleView.setTranslationY(viewLocation[1] + view.getHeight() - dpConverter.getStatusBarHeight(activity) + dpConverter.dpToPx(activity, 5));
                break;
            case Bottom:
                bubbleView.setTranslationY(viewLocation[1] - measureBubbleHeight(orientation, msgs) - dpConverter.getStatusBarHeight(activity) - dpConverter.dpToPx(activity, 5));
                break;
            case Left:
                bubbleView.setTranslationX(viewLocation[0] + view.getWidth() + dpConverter.dpToPx(activity, 5));
                bubbleView.setTranslationY(viewLocation[1] + view.getHeight() / 2 - arrowOffsetY - dpConverter.getStatusBarHeight(activity));
                break;
            case Right:
                bubbleView.setTranslationX(viewLocation[0] - measureWidth - dpConverter.dpToPx(activity, 5));
                bubbleView.setTranslationY(viewLocation[1] + view.getHeight() / 2 - arrowOffsetY - dpConverter.getStatusBarHeight(activity));
                break;
            default:
                break;
        }

        return bubbleView;
    }


}
