/*
 * Carries an image message reference as a 33-byte body: one byte for the destination type's value
 * and a 32-byte ISO-8859-1 message id. getBytes writes them and valueOf reads them back in the
 * same order.
 */
package net.quatenex.weixinserver.message;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.common.AbstractMessage;

/**
 * 图片消息，携带目的类型和消息id
 */
public class ImageMessage extends AbstractMessage {
	private ToType toType;
	private String msgId;

	public ImageMessage() {
		super();
	}

	public ImageMessage(ToType toType, String msgId) {
		super();
		this.toType = toType;
		this.msgId = msgId;
	}

	public int getCommand() {
		return COMMAND;
	}

	public byte[] getBytes() {
		ByteBuffer buffer = ByteBuffer.allocate(33);
		// The destination value is narrowed to a single byte, so only values that fit in a byte
		// survive the round trip through valueOf.
		buffer.put((byte) toType.getValue());
		buffer.put(StringUtils.getBytes(msgId, "iso8859-1"));
		((Buffer) buffer).flip();
		byte[] bs = new byte[buffer.remaining()];
		buffer.get(bs);
		return bs;
	}

	public AbstractMessage valueOf(byte[] bodyBytes) {
		ByteBuffer buffer = ByteBuffer.wrap(bodyBytes);

		toType = ToType.valueOf(buffer.get());

		byte[] bs = new byte[32];
		buffer.get(bs);
		msgId = StringUtils.newString(bs, "iso8859-1");

		return this;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public ToType getToType() {
		return toType;
	}

	public void setToType(ToType toType) {
		this.toType = toType;
	}

	public static final int COMMAND = 0x1700;
}
