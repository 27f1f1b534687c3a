/*
 * Supplies the numbers minValue to maxValue as wheel items. For 1 to 12 there are 12 items: index
 * 0 is "1", and index 12 or -1 gives null, which WheelView skips.
 */
package com.telvovio.common;

/**
 * A wheel of the whole numbers from minValue to maxValue.
 */
public class NumericWheelAdapter implements WheelAdapter {
	private int minValue;
	private int maxValue;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			return Integer.toString(minValue + index);
		}
		return null;
	}

	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	public int getMaximumLength() {
		return Math.max(Integer.toString(maxValue).length(), Integer.toString(minValue).length());
	}
}
