/*
 * Encodes and decodes a body made of an int type followed by a length-prefixed UTF-8 text;
 * subclasses supply only the command. getBytes writes the fields set by a constructor or by
 * valueOf, and valueOf fills them from a received body and returns this same instance.
 */
package net.quatenex.weixinserver.message.common;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * 带结果类型和文字信息的消息，消息体：4字节type，4字节信息长度，UTF-8信息
 */
public abstract class AbstractTypeMessage extends AbstractMessage {
	/** 类型 */
	private int type;
	/** 信息，多为JSON */
	private String message;

	public AbstractTypeMessage() {
		super();
	}

	public AbstractTypeMessage(int type) {
		super();
		this.type = type;
	}

	public AbstractTypeMessage(int type, String message) {
		super();
		this.type = type;
		this.message = message;
	}

	@Override
	public byte[] getBytes() {
		byte[] bs = StringUtils.getBytes(message, "UTF-8");
		// The size is exact: 8 header bytes plus the encoded text, e.g. "ok" gives 4 + 4 + 2 = 10
		// bytes.
		ByteBuffer buf = ByteBuffer.allocate(4 + 4 + bs.length);
		buf.putInt(type);
		buf.putInt(bs.length);
		buf.put(bs);

		((Buffer) buf).flip();
		bs = new byte[buf.remaining()];
		buf.get(bs);
		return bs;
	}

	@Override
	public AbstractMessage valueOf(byte[] body) {
		ByteBuffer buf = ByteBuffer.wrap(body);
		type = buf.getInt();
		int messageLength = buf.getInt();
		// A declared length longer than what is left fails here. A zero or negative length skips
		// the read and leaves message as it was, which is null on a new instance.
		if (messageLength > buf.remaining()) {
			throw new BufferUnderflowException();
		}
		if (messageLength > 0) {
			byte[] bs = new byte[messageLength];
			buf.get(bs);
			message = StringUtils.newString(bs, "UTF-8");
		}
		return this;
	}

	public int getType() {
		return type;
	}

	public String getMessage() {
		return message;
	}
}
