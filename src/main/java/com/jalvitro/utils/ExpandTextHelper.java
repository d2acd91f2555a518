/*
 * Switches one TextView between a collapsed and an expanded label by double tap or horizontal
 * swipe. A single tap on the collapsed label starts a 500 ms timer and, if no second tap comes,
 * runs the callback through the handler; a second tap within that window cancels the callback and
 * expands instead. The flags are plain fields shared by toggleExpand and the touch listener, so
 * one instance tracks one view.
 */
package com.jalvitro.utils;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 邀请老师列表项展开状态管理辅助类
 * 管理邀请老师列表项的扩容/缩小状态
 * 支持500ms内双击切换和左右滑动切换
 *
 */
public class ExpandTextHelper {
    /** 是否已展开 */
    private boolean expanded = false;
    /** 是否有待执行的展开操作 */
    private boolean pending = true;
    /** 按下时的X坐标 */
    private float touchX;
    /** 是否已启动延迟定时器 */
    private boolean scheduled = false;

    /** 用于投递展开回调的Handler */
    private static Handler handler = new Handler() {
    };

    /**
     * 展开/收起回调接口
     */
    public interface ExpandCallback {
        void onExpand();  // 执行展开操作
    }

    /**
     * 切换展开状态
     * 500ms内再次点击则切换为扩容状态，否则执行回调
     *
     * @param v        目标视图
     * @param position 位置
     * @param callback 展开回调（延迟500ms后执行）
     */
    public void toggleExpand(View v, int position, final ExpandCallback callback) {
        // A tap on the expanded label collapses it at once and never schedules the callback.
        if (expanded) {
            ((TextView) v).setText("邀请老师扩容>>");
            expanded = false;
            return;
        }
        if (!scheduled) {
            scheduled = true;
            pending = true;

            // The timer task runs on the Timer's own thread, so the callback is handed to the
            // static handler, which runs it on the looper thread that loaded this class.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    scheduled = false;
                    if (pending) {
                        handler.post(new Runnable() {
                            public void run() {
                                callback.onExpand();
                            }
                        });
                    }
                }
            }, 500);
        } else {
            // Second tap inside the window: clearing pending makes the waiting timer task skip the
            // callback.
            pending = false;
            ((TextView) v).setText("扩容");
            expanded = true;
        }
    }

    /**
     * 绑定触摸事件监听器
     * 支持左右滑动自动切换展开/收起状态
     *
     * @param target   目标视图
     * @param position 位置
     */
    public void bindTouchListener(final View target, final int position) {
        target.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchX = event.getX();
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Swipe threshold in pixels. For example, down at x=100 and up at 115 expands,
                    // up at 88 collapses, and up at 105 counts as a tap and goes to performClick.
                    float tag = 10;
                    if (event.getX() - touchX > tag) { // 右滑，展开
                        if (!expanded) {
                            ((TextView) target).setText("扩容");
                            expanded = true;
                        }
                    } else if (touchX - event.getX() > tag) { // 左滑，收起
                        if (expanded) {
                            ((TextView) target).setText("邀请老师扩容>>");
                            expanded = false;
                        }
                    } else {
                        v.performClick();
                    }

                }
                // Consuming every event keeps the whole gesture coming to this listener; taps
                // reach click handling only through performClick.
                return true;
            }
        });
    }
}
