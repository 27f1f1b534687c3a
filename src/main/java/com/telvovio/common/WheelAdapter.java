/*
 * Supplies a WheelView with its item count, the text of each item by index, and the longest item
 * length, which is used to size the wheel's width.
 */
package com.telvovio.common;

public interface WheelAdapter {

	/**
	 * Gets items count
	 * @return the count of wheel items
	 */
	int getItemsCount();
	
	/**
	 * Gets a wheel item by index
获取到index得到项目			 
	 * @param index the item index
	 * @return the wheel item text or null
	 */
	String getItem(int index);
	
	/**
	 * Gets maximum item length. It is used to determine the wheel width. 
	 * 获取最大项目长度，用来确定wheel控件的长度
	 * @return the maximum item length
	 */
	int getMaximumLength();
}
