/*
 * Single-method callback interface; implementers receive a no-argument onPlayComplete
 * notification.
 */
package com.yx.extend;

public interface IPlayComplete {

	public void onPlayComplete();
}
