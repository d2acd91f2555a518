package com.jalvitro.wheel;

/**
 * The simplest adapter class for WheelView.
 * 
 * @param <T>
 *            the type of array items
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

	/** The default items length */
	public static final int DEFAULT_MAX_LENGTH = -1;

	// items
	private T items[];
	// max length
	private int maxLength;

	/**
	 * Contructor
	 * 
	 * @param items
	 *            the items
	 * @param maxLength
	 *            the max value length
	 */
	public ArrayWheelAdapter(T items[], int maxLength) {
		this.items = items;
		this.maxLength = maxLength;
	}

	/**
	 * Contructor
	 * 
	 * @param items
	 *            the items
	 */
	public ArrayWheelAdapter(T items[]) {
		this(items, DEFAULT_MAX_LENGTH);
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public int getMaxLength() {
		return maxLength;
	}

	/**
	 * Returns null for indexes outside the array. The text comes from the item's toString().
	 */
	@Override
	public String getItem(int index) {
		if (index >= 0 && index < items.length) {
			return items[index].toString();
		}
		return null;
	}
}
