/*
 * Marker message with an empty body. getBytes returns zero bytes, and valueOf ignores its input
 * and returns the same instance.
 */
package net.quatenex.weixinserver.message;

import net.quatenex.weixinserver.message.common.AbstractMessage;

/**
 * 客户端登录成功后通知服务端已就绪，没有消息体，也没有应答
 */
public class ReadyMessage extends AbstractMessage {

	public ReadyMessage() {
		super();
	}

	@Override
	public byte[] getBytes() {
		return new byte[0];
	}

	@Override
	public AbstractMessage valueOf(byte[] body) {
		return this;
	}

	public int getCommand() {
		return COMMAND;
	}

	public static final int COMMAND = 0x1300;
}
