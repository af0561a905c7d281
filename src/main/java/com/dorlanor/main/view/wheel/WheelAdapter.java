package com.dorlanor.main.view.wheel;

/**
 * Interface for adapt data in wheel.
 */
public interface WheelAdapter {
	/**
	 * @return number of data
	 */
	int getItemsCount();
	
	/**
	 * @param index
	 * @return data on index
	 */
	String getItem(int index);
	
	/**
	 * @return maximum length of the item
	 */
	int getMaximumLength();
}
