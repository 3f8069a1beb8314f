package com.ss.android.mediaselector;

/**
 * 事件回调
 * 确认&取消
 */
public interface SelectorCallback {

	/**
	 * 确认回调
	 */
	void onConfirm();

	/**
	 * 取消回调
	 */
	void onCancel();
}
