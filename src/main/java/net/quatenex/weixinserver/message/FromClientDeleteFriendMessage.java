/*
 * Carries the account id of a friend to delete as a body of 32 bytes. getBytes encodes the id as
 * UTF-8 into a 32-byte buffer, and valueOf reads exactly 32 bytes back into a String.
 */
package net.quatenex.weixinserver.message;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;

/**
 * 删除好友
 */
public class FromClientDeleteFriendMessage extends AbstractMessage {
	/** 平台账号 */
	private String friendAccountId;

	public FromClientDeleteFriendMessage() {
		super();
	}

	public FromClientDeleteFriendMessage(String friendAccountId) {
		super();
		this.friendAccountId = friendAccountId;
	}

	@Override
	public byte[] getBytes() {
		// The buffer holds only the id slot, so an id whose UTF-8 bytes exceed 32 makes put throw
		// BufferOverflowException. The flip then trims the copy to the bytes actually written.
		ByteBuffer buffer = ByteBuffer.allocate(32);

		buffer.put(StringUtils.getBytes(friendAccountId, "UTF-8"));

		((Buffer) buffer).flip();
		byte[] bytes = new byte[buffer.remaining()];
		buffer.get(bytes);
		return bytes;
	}

	@Override
	public AbstractMessage valueOf(byte[] bodyBytes) {
		ByteBuffer buffer = ByteBuffer.wrap(bodyBytes);

		byte[] bs = new byte[32];
		buffer.get(bs);
		friendAccountId = StringUtils.newString(bs, "UTF-8");

		return this;
	}

	public int getCommand() {
		return CMD;
	}

	public String getFriendAccountId() {
		return friendAccountId;
	}

	public void setFriendAccountId(String friendAccountId) {
		this.friendAccountId = friendAccountId;
	}

	public static final int CMD = 0x4032;
}
