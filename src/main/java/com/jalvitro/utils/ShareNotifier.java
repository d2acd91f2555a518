/*
 * Shows toast-based notices from any thread: a loading toast kept on screen by re-showing it every
 * 1.5 s, and one-off text toasts. setLoadingState and the toast methods post their work to the
 * main looper. The loading toast is driven by a Timer whose ToastTimerTask posts back to show
 * loadingToast and mark the notifier as showing. One shared instance holds the toasts, timer and
 * inflated views, and a loading sequence starts with flag 1 and ends with flag 2 or 3.
 */
package com.jalvitro.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvitro.R;

import java.util.Timer;

/**
 * 分享之类的通知提示
 */
public class ShareNotifier {

	/**
	 * Created eagerly; getInstance always returns this same object.
	 */
	private static ShareNotifier instance = new ShareNotifier();

	private Toast loadingToast;
	private Timer timer;
	private Toast messageToast;
	private View messageView;

	/**
	 * Inflated by setLoadingState and set back to null after flag 2 or 3, so showLoading and
	 * hideLoading only affect a sequence still in progress.
	 */
	View loadingView;
	
	/**
	 * Set true by ToastTimerTask after each show, and cleared whenever the timer is cancelled.
	 */
	private boolean showing = false;

	private ShareNotifier() {}

	/**
	 * These static accessors let ToastTimerTask reach the private toast and flag from its timer
	 * callback.
	 */
	static Toast getLoadingToast(ShareNotifier notifier) {
		return notifier.loadingToast;
	}

	static void setShowing(ShareNotifier notifier, boolean showing) {
		notifier.showing = showing;
	}

	private void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		showing = false;
	}

	private void cancelLoadingToast() {
		cancelTimer();

		if (loadingToast != null) {
			loadingToast.cancel();
			loadingToast = null;
		}
		
		showing = false;
	}

	public static ShareNotifier getInstance() {
		return instance;
	}

	@SuppressLint("ShowToast")
	private void showRepeatingToast(Context context, View view) {
		if (loadingToast == null) {
			loadingToast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
		}
		
		if(view != null) {
			loadingToast.setView(view);
		}
		
		loadingToast.setGravity(Gravity.CENTER, 0, 0);

		// Cancelling any earlier timer first keeps only one repeating task. The new task shows the
		// toast at once and then every 1500 ms, which keeps a short toast continuously visible.
		cancelTimer();

		timer = new Timer();
		timer.schedule(new ToastTimerTask(this), 0, 1500);
	}
	
	/**
	 * 隐藏加载框
	 */
	public void hideLoading() {
		if(loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 判断加载提示框是否存在
	 * @return boolean true 正在加载
	 */
	public boolean isShowing() {
		return this.showing;
	}
	
	/**
	 * 设置加载状态
	 * @param activity 
	 * @param loadingFlag 标志：1开始加载，2停止加载，3取消加载
	 * @param showStr 显示的文字
	 */
	public void setLoadingState(final Activity activity, final int loadingFlag, final String showStr) {
		// Posting to the main looper lets callers use this from background threads, while views
		// and toasts are only touched on the UI thread.
		new Handler(Looper.getMainLooper()).post(()-> {
					if(loadingView == null) {
						loadingView = View.inflate(activity, R.layout.pop_toast, null);
					}
					ProgressBar progress = loadingView.findViewById(R.id.loading_progressBar);
					ImageView imgView = loadingView.findViewById(R.id.tv_ok);
					TextView text = loadingView.findViewById(R.id.tv_text);
					if(loadingFlag == 1) {
						progress.setVisibility(View.VISIBLE);
						imgView.setVisibility(View.GONE);
						if(showStr != null && !showStr.equals("")) {
							text.setText(showStr);
						}
						// Dims the activity window to 0.6 alpha while loading; flags 2 and 3
						// restore it to 1.0.
						new AndroidUtils().setWindowAlpha(activity, 0.6f);
						showRepeatingToast(activity, loadingView);
					}else if(loadingFlag == 2) {
						// With result text, the progress bar is hidden and the text is shown, with
						// the tv_ok image visible unless the text contains 失败. Only the timer is
						// stopped, so the last shown toast fades out on its own.
						if(showStr != null && !showStr.equals("")) {
							progress.setVisibility(View.GONE);
							if (showStr.contains("失败")) {
								imgView.setVisibility(View.GONE);
							} else {
								imgView.setVisibility(View.VISIBLE);
							}
							text.setText(showStr);
							cancelTimer();
						}else {
							// Without result text the toast is cancelled at once.
							cancelLoadingToast();
						}
						new AndroidUtils().setWindowAlpha(activity, 1.0f);
						// Clearing the view makes the next flag 1 call inflate a fresh layout,
						// which a kept loadingToast picks up through setView.
						loadingView = null;
					}else if(loadingFlag == 3) {
						cancelLoadingToast();
						new AndroidUtils().setWindowAlpha(activity, 1.0f);
						loadingView = null;
					}
				});
	}
	
	/**
	 * 显示加载框
	 */
	public void showLoading() {
		if(loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 显示长时间通知框
	 * @param context 上下文activity
	 * @param str 显示的文本
	 */
	@SuppressLint("ShowToast")
	public void showLongToast(final Context context, final String str) {
		new Handler(Looper.getMainLooper()).post(()-> {
					if(messageView == null) {
						messageView = View.inflate(context.getApplicationContext(), R.layout.pop_toast2, null);
					}
					if(messageToast == null) {
						// messageToast is created once and shared with showShortToast, so its
						// duration is whichever of LENGTH_LONG or LENGTH_SHORT the first caller
						// created it with.
						messageToast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_LONG);
					}
					if(messageView != null) {
						TextView text = messageView.findViewById(R.id.tv_text);
						text.setText(str);
						messageToast.setView(messageView);
					}
					messageToast.setGravity(Gravity.CENTER, 0, 0);
					messageToast.show();
				});
	}
	
	@SuppressLint("ShowToast")
	public void showShortToast(final Context context, final String str) {	
		new Handler(Looper.getMainLooper()).post(()-> {
					if(messageView == null) {
						messageView = View.inflate(context.getApplicationContext(), R.layout.pop_toast2, null);
					}
					if(messageToast == null) {
						messageToast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT);
					}
					if(messageView != null) {
						TextView text = messageView.findViewById(R.id.tv_text);
						text.setText(str);
						messageToast.setView(messageView);
					}
					messageToast.setGravity(Gravity.CENTER, 0, 0);
					messageToast.show();
				});
	}

}
