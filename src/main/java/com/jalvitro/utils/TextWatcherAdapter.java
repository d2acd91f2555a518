/*
 * Adapts a TextChangeListener to Android's TextWatcher by passing each of the three callbacks
 * straight through with the same arguments. The listener is fixed at construction and must be
 * non-null, since every callback calls it.
 */
package com.jalvitro.utils;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 文本输入框改变事件转发
 */
public class TextWatcherAdapter implements TextWatcher {

	private TextChangeListener listener;

	public interface TextChangeListener {
		void onBeforeChanged(CharSequence s, int start, int count, int after);

		void onChanged(CharSequence s, int start, int before, int count);

		void onAfterChanged(Editable editable);
	}

	public TextWatcherAdapter(TextChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void afterTextChanged(Editable s) {
		listener.onAfterChanged(s);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		listener.onBeforeChanged(s, start, count, after);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		listener.onChanged(s, start, before, count);
	}

}
