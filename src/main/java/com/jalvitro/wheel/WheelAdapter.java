package com.jalvitro.wheel;

/**
 * Every adapter here returns null from getItem for indexes outside 0..getItemsCount()-1.
 */
public interface WheelAdapter {

	/**
	 * Gets items count
	 * 
	 * @return the count of wheel items
	 */
	public int getItemsCount();

	/**
	 * Gets a wheel item by index.
	 * 
	 * @param index
	 *            the item index
	 * @return the wheel item text or null
	 */
	public String getItem(int index);

	/**
	 * Gets maximum item length.
	 * 
	 * @return the maximum length of item texts
	 */
	public int getMaxLength();
}
