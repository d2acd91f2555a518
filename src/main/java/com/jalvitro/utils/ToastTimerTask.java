/*
 * Timer task that, on each tick, posts to the main looper to re-show the notifier's loading toast
 * and mark it as showing.
 */
package com.jalvitro.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.TimerTask;

class ToastTimerTask extends TimerTask {

	final ShareNotifier notifier;

	ToastTimerTask(ShareNotifier notifier) {
		this.notifier = notifier;
	}

	@Override
	public void run() {
		new Handler(Looper.getMainLooper())
				.post(() -> {
					// The toast is read when the post runs, so ticks after it is cleared do
					// nothing.
					if (ShareNotifier.getLoadingToast(notifier) != null) {
						ShareNotifier.getLoadingToast(notifier).show();
						ShareNotifier.setShowing(notifier, true);
					}
				});
	}

}
