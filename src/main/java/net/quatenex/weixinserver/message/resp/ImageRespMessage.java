/*
 * Encodes an image reply as a 32-byte msgId in ISO-8859-1, a 4-byte image length and the image
 * bytes. valueOf decodes the same layout back into this instance.
 */
package net.quatenex.weixinserver.message.resp;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;

/**
 * 图片消息的应答：32字节消息id，4字节图片长度，图片内容；图片大时分包发送
 */
public class ImageRespMessage extends AbstractMessage {
	private String msgId;
	private byte[] imgBytes;

	public ImageRespMessage() {
		super();
	}

	public ImageRespMessage(String msgId, byte[] imgBytes) {
		super();
		this.msgId = msgId;
		this.imgBytes = imgBytes;
	}

	public int getCommand() {
		return 0x80001700;
	}

	@Override
	public byte[] getBytes() {
		// The size is exact, e.g. a 500-byte image gives 32 + 4 + 500 = 536 bytes. msgId is
		// expected to be 32 single-byte characters, so that the length field lands at offset 32.
		ByteBuffer buffer = ByteBuffer.allocate(32 + 4 + imgBytes.length);
		buffer.put(StringUtils.getBytes(msgId, "iso8859-1"));
		buffer.putInt(imgBytes.length);
		buffer.put(imgBytes);

		((Buffer) buffer).flip();
		byte[] bs = new byte[buffer.remaining()];
		buffer.get(bs);
		return bs;
	}

	@Override
	public AbstractMessage valueOf(byte[] bodyBytes) {
		ByteBuffer buffer = ByteBuffer.wrap(bodyBytes);
		byte[] bs = new byte[32];
		buffer.get(bs);
		msgId = StringUtils.newString(bs, "iso8859-1");
		int length = buffer.getInt();
		// Both a negative length and one larger than the bytes left raise
		// BufferUnderflowException, so new byte[length] never gets a negative size.
		if (length < 0 || length > buffer.remaining()) {
			throw new BufferUnderflowException();
		}
		imgBytes = new byte[length];
		buffer.get(imgBytes);
		return this;
	}

	public String getMsgId() {
		return msgId;
	}

	public byte[] getImgBytes() {
		return imgBytes;
	}
}
