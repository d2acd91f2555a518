/*
 * Exposes each WheelItem's label as wheel text by index into the given list, returning null
 * outside 0..size-1. The max length is whatever the caller passed.
 */
package com.jalvitro.wheel;

import java.util.ArrayList;

public class ArrayListWheelAdapter implements WheelAdapter {

	// items
	private ArrayList<WheelItem> items;

	// max length
	private int maxLength;

	public ArrayListWheelAdapter(ArrayList<WheelItem> items, int maxLength) {
		this.items = items;
		this.maxLength = maxLength;
	}

	@Override
	public int getItemsCount() {
		return items.size();
	}

	@Override
	public int getMaxLength() {
		return maxLength;
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < items.size()) {
			return items.get(index).label;
		}
		return null;
	}
}
