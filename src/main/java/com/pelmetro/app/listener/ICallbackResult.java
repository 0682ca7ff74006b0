package com.pelmetro.app.listener;

/**
 * The result arrives as a plain Object, so receivers must cast it themselves.
 */
public interface ICallbackResult {
	/**
	 * 一定要在用完监听之后 将此监听赋值为null
	 * @param object
	 */
	public void OnBackResult(Object object);
}
