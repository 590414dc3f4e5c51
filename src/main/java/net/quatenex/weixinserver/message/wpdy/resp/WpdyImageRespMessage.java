/*
 * Uses the same layout as ImageRespMessage, except that msgId is encoded as UTF-8: 32 bytes of id,
 * a 4-byte image length, then the image. valueOf fills this instance from that layout.
 */
package net.quatenex.weixinserver.message.wpdy.resp;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;

/**
 * 答疑会话获取图片的应答：32字节消息id，4字节图片长度，图片内容；图片大时分包发送
 */
public class WpdyImageRespMessage extends AbstractMessage {

	// 消息ID
	private String msgId;

	// 图片内容
	private byte[] imgBytes;

	public WpdyImageRespMessage() {
	}

	public WpdyImageRespMessage(String msgId, byte[] imgBytes) {
		this.msgId = msgId;
		this.imgBytes = imgBytes;
	}

	@Override
	public int getCommand() {
		// -2147467256 is 0x80004008, which is WpdyImageMessage's command 16392 (0x4008) with the
		// top bit set.
		return -2147467256;
	}

	@Override
	public byte[] getBytes() {
		ByteBuffer byteBuffer = ByteBuffer.allocate(32 + 4 + imgBytes.length);
		byteBuffer.put(StringUtils.getBytes(msgId, "UTF-8"));
		byteBuffer.putInt(imgBytes.length);
		byteBuffer.put(imgBytes);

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
		int length = bb.getInt();
		// A negative or oversized length throws before any allocation, e.g. a length of 10 with
		// only 6 bytes left fails here.
		if (length < 0 || length > bb.remaining())
			throw new BufferUnderflowException();
		imgBytes = new byte[length];
		bb.get(imgBytes);
		return this;
	}

	public String getMsgId() {
		return msgId;
	}

	public byte[] getImgBytes() {
		return imgBytes;
	}
}
