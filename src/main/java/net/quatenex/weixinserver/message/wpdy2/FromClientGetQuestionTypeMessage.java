/*
 * Carries no payload: it encodes to an empty array and valueOf ignores the body, so only the
 * command code identifies it.
 */
package net.quatenex.weixinserver.message.wpdy2;

import net.quatenex.weixinserver.message.common.AbstractMessage;

/**
 * 客户端请求获取提问分类
 *
 */
public class FromClientGetQuestionTypeMessage extends AbstractMessage{

	@Override
	public byte[] getBytes() {
		return new byte[0];
	}

	@Override
	public int getCommand() {
		return 16440;
	}

	@Override
	public AbstractMessage valueOf(byte[] body) {
		return this;
	}

}
