/*
 * Static shortcuts to the MsgClient singleton that add a default 10000 ms response timeout and
 * split large messages before sending.
 */
package com.selmelia.wpchat.nbrrt.android.socket;

import java.util.concurrent.TimeoutException;

import net.quatenex.weixinserver.message.common.AbstractMessage;

public abstract class MsgSendUtils {

	public static AbstractMessage sendMessage2WaitResponse(String messageId, AbstractMessage message)
			throws TimeoutException {
		// Waits up to 10000 ms for the reply and throws TimeoutException after that.
		return sendMessage2WaitResponse(messageId, message, 10000L);
	}

	public static AbstractMessage sendMessage2WaitResponse(String messageId, AbstractMessage message,
			long timeOutMillis) throws TimeoutException {
		return MsgClient.getInstance().sendMessage2WaitResponse(messageId, message, timeOutMillis);
	}

	public static boolean sendMessage(String messageId, AbstractMessage message) {
		return MsgClient.getInstance().sendMessage(messageId, message);

	}

	public static AbstractMessage sendBigMessage2WaitResponse(String messageId, AbstractMessage message)
			throws TimeoutException {
		return MsgClient.getInstance().sendBigMessage2WaitResponse(messageId, message, 10000L);
	}

	public static boolean sendWillSplitedMessage(String messageId, AbstractMessage message) {
		// Sends every part under one id without waiting for a reply, and returns false if any part
		// fails.
		AbstractMessage[] messages = AbstractMessage.splitBigMessage(message);
		return MsgClient.getInstance().sendSplitedMessages(messageId, messages);
	}

}
