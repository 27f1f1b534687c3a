/*
 * A listener for WheelView scrolling. One method is called when scrolling starts and the other
 * when it finishes, and each receives the wheel whose state changed.
 */
package com.telvovio.common;

import com.dravitec.Lanmamiyuer.WheelView;

public interface OnWheelScrollListener {
	
	/**
	 * Callback method to be invoked when scrolling started.
	 * 当开始滚动时调用该回调函数
	 * @param wheel the wheel view whose state has changed.
	 *            看到状态时候已经改变过哟
	 */
	void onScrollingStarted(WheelView wheel);
	
	/**
	 * Callback method to be invoked when scrolling ended.
	 * @param wheel the wheel view whose state has changed. 回调函数通知view的大状态改变后
	 */
	void onScrollingFinished(WheelView wheel);

}
