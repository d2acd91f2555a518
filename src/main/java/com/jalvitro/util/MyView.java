/*
 * Draws an array of labels in rows of equal height and maps the touch y coordinate to a row index.
 * selected is shared state: onTouchEvent changes it and onDraw colours that row. The listener and
 * the linked text view are both optional.
 */
package com.jalvitro.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalvitro.utils.AndroidUtils;

/**
 * The letter sidebar beside the member and contact lists. Touching or dragging over it reports
 * the letter under the finger and shows that letter in the linked text view until release.
 */
public class MyView extends View {
    private String[] items;
    private OnLetterSelectedListener listener;
    private TextView textView;
    /**
     * -1 while no finger is down. Otherwise it is the index of the row last reported.
     */
    private int selected = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MyView(Context context) {
        this(context, null);
    }

    public MyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The teacher entry comes first: the member screens scroll to the teacher list for it.
        String teacher = AndroidUtils.getLanguage(context).startsWith("zh") ? "老师" : "Tch";
        // 28 rows: the teacher label, A to Z, then #.
        items = new String[28];
        items[0] = teacher;
        for (int i = 0; i < 26; i++) {
            items[i + 1] = String.valueOf((char) ('A' + i));
        }
        items[27] = "#";
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(AndroidUtils.dpToPx(context, 11));
    }

    /**
     * Replaces the labels and redraws. An empty array makes the view draw nothing and ignore
     * touches.
     */
    public void setItems(String[] items) {
        this.items = items;
        invalidate();
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public void setTouchEventListener(OnLetterSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (items.length == 0) {
            return;
        }
        // The height is split evenly among the rows, with each baseline at three quarters of its
        // row. At 280 px with 28 items, rows are 10 px and the baselines sit at 7.5, 17.5 and so
        // on.
        float rowHeight = (float) getHeight() / items.length;
        for (int i = 0; i < items.length; i++) {
            paint.setColor(i == selected ? Color.parseColor("#3576cf") : Color.parseColor("#838383"));
            canvas.drawText(items[i], getWidth() / 2f, rowHeight * i + rowHeight * 0.75f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.length == 0) {
            return false;
        }
        // The fraction of the height times the row count: y = 95 of 280 with 28 items gives 9.5,
        // which truncates to 9. The clamp puts drags above or below the view on the first or last
        // row.
        int index = (int) (event.getY() / getHeight() * items.length);
        index = Math.max(0, Math.min(items.length - 1, index));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                selected = -1;
                if (textView != null) {
                    textView.setVisibility(View.INVISIBLE);
                }
                invalidate();
                break;
            default:
                // Reports only when the row changes, so a drag inside one row fires the listener
                // once.
                if (index != selected) {
                    selected = index;
                    if (listener != null) {
                        listener.onLetterSelected(items[index]);
                    }
                    if (textView != null) {
                        textView.setText(items[index]);
                        textView.setVisibility(View.VISIBLE);
                    }
                    invalidate();
                }
                break;
        }
        // Always consumes the event, so the view keeps getting MOVE and UP for the whole gesture.
        return true;
    }

    public interface OnLetterSelectedListener {
        void onLetterSelected(String letter);
    }
}
