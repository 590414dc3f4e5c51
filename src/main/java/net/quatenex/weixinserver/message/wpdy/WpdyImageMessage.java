/*
 * Asks for an image in a question session by its msgId. getBytes writes the id as UTF-8, and
 * valueOf reads exactly 32 bytes back into msgId, ignoring anything after them.
 */
package net.quatenex.weixinserver.message.wpdy;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;

/**
 * 答疑会话中获取图片，消息体为32字节消息id
 */
public class WpdyImageMessage extends AbstractMessage {

	// 消息ID
	private String msgId;

	public WpdyImageMessage() {
	}

	public WpdyImageMessage(String msgId) {
		this.msgId = msgId;
	}

	@Override
	public int getCommand() {
		return 16392;
	}

	@Override
	public byte[] getBytes() {
		// The buffer is fixed at 32 bytes, so an id that encodes to more than 32 bytes throws
		// BufferOverflowException. After the flip, only the bytes actually written are returned.
		ByteBuffer byteBuffer = ByteBuffer.allocate(32);
		byteBuffer.put(StringUtils.getBytes(msgId, "UTF-8"));

		((Buffer) byteBuffer).flip();
		byte[] array = new byte[byteBuffer.remaining()];
		byteBuffer.get(array);
		return array;
	}

	@Override
	public AbstractMessage valueOf(byte[] body) {
		ByteBuffer bb = ByteBuffer.wrap(body);
		byte[] bytes = new byte[32];
		bb.get(bytes);
		msgId = StringUtils.newString(bytes, "UTF-8");
		return this;
	}

	public String getMsgId() {
		return msgId;
	}
}
