/*
 * Answers a friend request by echoing the requesting account ID as a single 32-byte UTF-8 field,
 * which getBytes writes and valueOf reads back.
 */
package net.quatenex.weixinserver.message.resp;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;

public class ToRequestFriendRespMessage extends AbstractMessage {
	/**
	 * 备注 = 对应的请求的账户ID
	 */
	private String requestAccountId;

	public ToRequestFriendRespMessage() {
	}

	public ToRequestFriendRespMessage(String requestAccountId) {
		this.requestAccountId = requestAccountId;
	}

	@Override
	public byte[] getBytes() {
		// The body is the ID alone, so its UTF-8 bytes are expected to number at most 32; fewer
		// bytes give a shorter array after the flip.
		int length = 32;
		ByteBuffer buf = ByteBuffer.allocate(length);
		buf.put(StringUtils.getBytes(requestAccountId, "UTF-8"));
		((Buffer) buf).flip();
		byte[] b = new byte[buf.remaining()];
		buf.get(b);
		return b;
	}

	@Override
	public AbstractMessage valueOf(byte[] body) {
		ByteBuffer buf = ByteBuffer.wrap(body);
		// valueOf reads exactly 32 bytes on every call, so a shorter body makes ByteBuffer.get
		// throw a BufferUnderflowException.
		byte[] msg = new byte[32];
		buf.get(msg);
		requestAccountId = StringUtils.newString(msg,"UTF-8");
		return this;
	}

	@Override
	public int getCommand() {
		return -2147477248;
	}

	public String getRequestAccountId() {
		return requestAccountId;
	}

	public void setRequestAccountId(String requestAccountId) {
		this.requestAccountId = requestAccountId;
	}
}
