/*
 * Declares a no-argument callback that callers implement to be notified.
 */
package com.selmelia.wpchat.nbrrt.android.interfaces;

/**
 * 无参数回掉函数
 *
 */
public interface Callback {

	void callback();
}
