/*
 * Declares a callback taking any number of untyped arguments, possibly none.
 */
package com.selmelia.wpchat.nbrrt.android.interfaces;

/**
 * 带参数回调
 *
 */
public interface Callback2 {

	void callback(Object ...argus);
}
