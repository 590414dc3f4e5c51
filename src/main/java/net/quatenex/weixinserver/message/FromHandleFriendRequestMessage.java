/*
 * Carries a reply to a friend request as a 36-byte body: a 4-byte handle code followed by the
 * requesting account id in UTF-8. valueOf reads the id back as a fixed 32-byte field.
 */
package net.quatenex.weixinserver.message;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;

/**
 * 处理好友请求
 */
public class FromHandleFriendRequestMessage extends AbstractMessage {
	/** 处理方式 */
	private int handleCode;
	/** 请求的平台账号 */
	private String requestAccountId;

	public FromHandleFriendRequestMessage() {
		super();
	}

	public FromHandleFriendRequestMessage(int handleCode, String requestAccountId) {
		super();
		this.handleCode = handleCode;
		this.requestAccountId = requestAccountId;
	}

	@Override
	public byte[] getBytes() {
		// The 36 bytes are the int handle code plus the 32-byte account id slot; the flip trims
		// the copy to what was actually written.
		ByteBuffer byteBuffer = ByteBuffer.allocate(36);

		byteBuffer.putInt(handleCode);
		byteBuffer.put(StringUtils.getBytes(requestAccountId, "UTF-8"));

		((Buffer) byteBuffer).flip();
		byte[] bytes = new byte[byteBuffer.remaining()];
		byteBuffer.get(bytes);
		return bytes;
	}

	@Override
	public AbstractMessage valueOf(byte[] bodyBytes) {
		ByteBuffer byteBuffer = ByteBuffer.wrap(bodyBytes);

		handleCode = byteBuffer.getInt();
		// The id is read as exactly 32 bytes, so a body shorter than 36 bytes raises
		// BufferUnderflowException.
		byte[] bytes = new byte[32];
		byteBuffer.get(bytes);
		requestAccountId = StringUtils.newString(bytes, "UTF-8");

		return this;
	}

	public int getCommand() {
		return COMMAND;
	}

	public int getHandleCode() {
		return handleCode;
	}

	public void setHandleCode(int handleCode) {
		this.handleCode = handleCode;
	}

	public String getRequestAccountId() {
		return requestAccountId;
	}

	public void setRequestAccountId(String requestAccountId) {
		this.requestAccountId = requestAccountId;
	}

	private static final int COMMAND = 0x2000;
}
