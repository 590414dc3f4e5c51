/*
 * Chinese error texts for request outcomes: request error, empty reply, bad message, exception and
 * timeout.
 */
package com.selmelia.wpchat.nbrrt.android.common;

public abstract class ErrorConstants {

	//请求返回错误
	public static final String REQUEST_ERROR = "请求错误";

	//返回空
	public static final String REQUEST_BLANK = "返回空";

	//消息返回错误
	public static final String MESSAGE_ERROR = "返回消息错误";

	//请求异常
	public static final String REQUEST_EXCEPTION = "请求异常";

	//请求超时
	public static final String REQUEST_TIMEOUT = "请求超时";

	/**
	 * A friendlier wording of the timeout that asks the user to retry because the network is
	 * unstable.
	 */
	public static final String REQUEST_TIMEOUT_FRIENDLY = "网络不稳定，请重试";

}
