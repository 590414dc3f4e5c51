/*
 * Empty-body base for replies: getBytes yields zero bytes, and valueOf ignores its input and
 * returns the same instance.
 */
package net.quatenex.weixinserver.message.common;

/**
 * 收到推送后的应答，没有消息体，子类只给出命令字
 */
public abstract class AbstractAcceptMessage extends AbstractMessage {

	public AbstractAcceptMessage() {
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
}
