/*
 * A listener notified when a WheelView's current item changes. It receives the wheel together with
 * the old and new current item values.
 */
package com.telvovio.common;

import com.dravitec.Lanmamiyuer.WheelView;

public interface OnWheelChangedListener {
	
	/**
	 * Callback method to be invoked when current item changed
	 * 当前项修改回调函数聚集
	 * @param wheel the wheel view this is事件源
	 * @param oldValue the old value of current item上一项
	 * @param newValue the new value of current item新一项
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
