/*
 * Carries a friend request: the target account id in a 32-byte UTF-8 slot, then a 4-byte length
 * and that many UTF-8 bytes of verification text. getBytes computes the length from text before
 * sizing its buffer. valueOf uses the length to read the text back.
 */
package net.quatenex.weixinserver.message;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;

/**
 * 请求加好友
 */
public class FromRequestFriendMessage extends AbstractMessage {
	/** 目标平台账号id */
	private String toAccoutId;
	/** 验证消息长度 */
	private int textLength;
	/** 验证消息 */
	private String text;

	public FromRequestFriendMessage() {
		super();
	}

	public FromRequestFriendMessage(String toAccoutId, String text) {
		super();
		this.toAccoutId = toAccoutId;
		this.text = text;
	}

	@Override
	public byte[] getBytes() {
		try {
			byte[] textBytes = null;
			if (text != null) {
				textBytes = text.getBytes("UTF-8");
				this.textLength = textBytes.length;
			}
			// The 36 bytes cover the 32-byte id slot and the length int; for example, a 10-byte
			// text gives a 46-byte buffer.
			ByteBuffer bb = ByteBuffer.allocate(textLength + 36);
			bb.put(StringUtils.getBytes(toAccoutId, "UTF-8"));
			bb.putInt(textLength);
			if (textLength > 0) {
				bb.put(textBytes);
			}

			((Buffer) bb).flip();
			byte[] bytes = new byte[bb.remaining()];
			bb.get(bytes);
			return bytes;
		} catch (Exception e) {
			log.error("", e);
		}
		return null;
	}

	@Override
	public AbstractMessage valueOf(byte[] bodyBytes) {
		ByteBuffer bb = ByteBuffer.wrap(bodyBytes);

		byte[] bytes = new byte[32];
		bb.get(bytes);
		toAccoutId = StringUtils.newString(bytes, "UTF-8");
		this.textLength = bb.getInt();
		// Only lengths larger than the remaining bytes are rejected. A length of zero or less
		// reads no text and leaves the text field as it was.
		if (textLength > bb.remaining()) {
			throw new BufferUnderflowException();
		}
		if (textLength > 0) {
			bytes = new byte[textLength];
			bb.get(bytes);
			text = StringUtils.newString(bytes, "UTF-8");
		}
		return this;
	}

	public int getCommand() {
		return COMMAND;
	}

	public String getToAccoutId() {
		return toAccoutId;
	}

	public void setToAccoutId(String toAccoutId) {
		this.toAccoutId = toAccoutId;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	private static final int COMMAND = 0x1800;
}
