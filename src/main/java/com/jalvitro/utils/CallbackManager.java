/*
 * A process-wide holder for one Callback. setCallback replaces the previous callback, and
 * notifyCallback fires it if one is set and does nothing when it is null.
 */
package com.jalvitro.utils;

/**
 * 界面回调通知
 */
public class CallbackManager {
	private static CallbackManager instance = new CallbackManager();

	public interface Callback {
		void onEvent();
	}

	private Callback callback;

	private CallbackManager() {
	}

	public static CallbackManager getInstance() {
		return instance;
	}

	public void notifyCallback() {
		if (callback != null)
			callback.onEvent();
	}

	public void setCallback(Callback cb) {
		callback = cb;
	}
}
