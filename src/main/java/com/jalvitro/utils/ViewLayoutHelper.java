/*
 * Uses ViewTreeObserver callbacks to read view heights and screen positions once layout has
 * finished. bindHeight, setHeightOnPreDraw and notifyPositionOnPreDraw each register a listener
 * that removes itself on its first call, then copies or reports the view's measured height. The
 * two pre-draw methods act only if the view's tag still equals the given int, so a view whose tag
 * changed in the meantime is skipped. listenKeyboard keeps listening until the visible frame ends
 * above the root view's bottom, then reports once and unregisters.
 */
package com.jalvitro.utils;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 视图布局处理
 */
public class ViewLayoutHelper {

	public interface KeyboardListener {
		void onKeyboardHeight(int height);
	}

	public interface PositionListener {
		void onPosition(int top, int height);
	}

	/**
	 * 在屏幕中的y坐标
	 */
	public float getScreenY(View view) {
		int[] location = new int[2];
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		// location[1] is the top edge of the view in screen pixels, measured from the top of the
		// display.
		view.getLocationOnScreen(location);
		return location[1];// 视图在屏幕上y坐标
	}

	/**
	 * 绑定两个视图的高度保持一致
	 */
	public void bindHeight(final View view, final LinearLayout container) {
		view.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						view.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						int height = view.getMeasuredHeight();
						// The cast needs the container's parent to be a FrameLayout. Any other
						// parent makes it throw ClassCastException.
						FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) container
								.getLayoutParams();
						p.height = height;
						container.setLayoutParams(p);
					}
				});
	}

	/**
	 * 动态设置TextView根据图片自适应高度
	 */
	public void setHeightOnPreDraw(final Context context, final View view,
			final TextView textView, final int tag) {
		view.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						view.getViewTreeObserver().removeOnPreDrawListener(
								this);
						// The view's tag must hold an Integer. A null tag fails when it is
						// unboxed.
						if (tag == (int) view.getTag()) {
							// Adds 11 dp, converted to pixels by AndroidUtils.dpToPx, to the
							// measured height of the view.
							textView.setHeight(view.getMeasuredHeight()
									+ new AndroidUtils().dpToPx(context, 11f));// height
																				// is
																				// ready
						}
						// Returning true lets the current frame draw.
						return true;
					}
				});
	}

	public void notifyPositionOnPreDraw(final Context context, final View view,
			final int tag, final PositionListener listener) {
		view.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						view.getViewTreeObserver().removeOnPreDrawListener(
								this);
						if (tag == (int) view.getTag()) {
							int[] location = new int[2];
							view.getLocationOnScreen(location);
							listener.onPosition(location[1],
									view.getMeasuredHeight());
						}
						return true;
					}
				});
	}

	/**
	 * 监听软键盘弹出(可见区域底部小于根视图高度时，说明软键盘弹出)
	 *
	 * @param listener
	 *            将可见区域底部坐标回调
	 */
	public void listenKeyboard(final View view, final KeyboardListener listener) {
		view.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						Rect r = new Rect();
						// r will be populated with the coordinates of your
						// view that area still visible.
						view.getWindowVisibleDisplayFrame(r);

						// The value passed on is the visible frame's bottom coordinate, not the
						// covered height. For example, it is 1100 when a 1920 px root is partly
						// covered.
						if (r.bottom < view.getRootView().getHeight()) {
							listener.onKeyboardHeight(r.bottom);
							view.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
						}
					}
				});
	}
}
