/*
 * Wire message carrying one group id as a fixed 32-byte ISO-8859-1 body. getBytes encodes the id,
 * and valueOf decodes it into the same instance and returns that instance.
 */
package net.quatenex.weixinserver.message;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;

/**
 * 查询群详情，消息体为32字节群id
 */
public class GroupDetailMessage extends AbstractMessage {
	/** 群ID */
	private String groupId;

	public GroupDetailMessage() {
		super();
	}

	public GroupDetailMessage(String groupId) {
		super();
		this.groupId = groupId;
	}

	public int getCommand() {
		return COMMAND;
	}

	@Override
	public byte[] getBytes() {
		// The buffer is fixed at 32 bytes, so a longer id throws BufferOverflowException. A
		// shorter id yields fewer bytes, because flip trims to what was written.
		ByteBuffer buffer = ByteBuffer.allocate(32);
		buffer.put(StringUtils.getBytes(groupId, "iso8859-1"));

		((Buffer) buffer).flip();
		byte[] bs = new byte[buffer.remaining()];
		buffer.get(bs);
		return bs;
	}

	@Override
	public AbstractMessage valueOf(byte[] bodyBytes) {
		ByteBuffer buffer = ByteBuffer.wrap(bodyBytes);
		// Exactly 32 bytes are read. A shorter body throws BufferUnderflowException, and any extra
		// bytes are ignored.
		byte[] bs = new byte[32];
		buffer.get(bs);
		groupId = StringUtils.newString(bs, "iso8859-1");
		return this;
	}

	public String getGroupId() {
		return groupId;
	}

	public static final int COMMAND = 0x1600;
}
