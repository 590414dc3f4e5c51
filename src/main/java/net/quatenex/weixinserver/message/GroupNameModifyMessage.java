/*
 * Carries a group rename as a 32-byte UTF-8 group id, a 4-byte name length and the UTF-8 name
 * bytes. getBytes fills groupNameLength from groupName before sizing its buffer. valueOf reads the
 * length first to know how many name bytes follow.
 */
package net.quatenex.weixinserver.message;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;

/**
 * 修改群名称
 */
public class GroupNameModifyMessage extends AbstractMessage {
	/** 群ID */
	private String groupId;
	/** 群名称 */
	private String groupName;
	/** 群名称长度 */
	private int groupNameLength;

	public GroupNameModifyMessage() {
		super();
	}

	public GroupNameModifyMessage(String groupId, String groupName) {
		super();
		this.groupId = groupId;
		this.groupName = groupName;
	}

	@Override
	public byte[] getBytes() {
		try {
			byte[] groupNamebytes = null;
			if (groupName != null) {
				groupNamebytes = groupName.getBytes("UTF-8");
				this.groupNameLength = groupNamebytes.length;
			}
			// The 36 bytes are the id slot plus the length int; for example, a name of 6 UTF-8
			// bytes gives a 42-byte buffer.
			ByteBuffer bb = ByteBuffer.allocate(groupNameLength + 36);
			bb.put(StringUtils.getBytes(groupId, "UTF-8"));
			bb.putInt(groupNameLength);
			if (groupNameLength > 0) {
				bb.put(groupNamebytes);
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

	public int getCommand() {
		return COMMAND;
	}

	@Override
	public AbstractMessage valueOf(byte[] bodyBytes) {
		ByteBuffer bb = ByteBuffer.wrap(bodyBytes);

		byte[] bytes;
		bytes = new byte[32];
		bb.get(bytes);
		groupId = StringUtils.newString(bytes, "UTF-8");
		groupNameLength = bb.getInt();
		// Only lengths beyond the remaining bytes are rejected. Zero or a negative length reads no
		// name and leaves groupName as it was.
		if (groupNameLength > bb.remaining()) {
			throw new BufferUnderflowException();
		}
		if (groupNameLength > 0) {
			bytes = new byte[groupNameLength];
			bb.get(bytes);
			groupName = StringUtils.newString(bytes, "UTF-8");
		}

		return this;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	private static final int COMMAND = 0x4042;
}
