/*
 * Encodes and decodes a request that creates a group or changes its members. The body holds a flag
 * byte, the existing group id only when the flag is not set, a short member count with one 32-byte
 * id per member, and a short-prefixed UTF-8 group name. getBytes and valueOf follow the same
 * order, and the isNew flag decides on both sides whether the group id slot is present.
 */
package net.quatenex.weixinserver.message;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import net.quatenex.weixinserver.message.common.AbstractMessage;

/**
 * 创建群或修改群成员
 */
public class GroupCreateMessage extends AbstractMessage {
	/** 是否新创建 */
	private boolean isNew;
	/** 原群id */
	private String groupId;
	/** 成员个数 */
	private short memberCount;
	/** 成员帐号id list　[memberCount, memberCount*32] */
	private List<String> memberAccountIds;
	/** 群名称长度 */
	private short groupNameLength;
	/** 群名称 */
	private String groupName;

	public GroupCreateMessage() {
		super();
	}

	public GroupCreateMessage(boolean isNew, String groupId, List<String> memberAccountIds, String groupName) {
		super();
		this.isNew = isNew;
		this.groupId = groupId;
		this.memberAccountIds = memberAccountIds;
		this.groupName = groupName;
	}

	public int getCommand() {
		return GROUP_CREATE;
	}

	public byte[] getBytes() {
		// 37 fixed bytes cover the flag, 32-byte group id and two shorts, plus 32 bytes per member
		// and the UTF-8 bytes of the group name.
		byte[] bs = StringUtils.getBytes(groupName, "UTF-8");
		// With isNew set the id slot is not written, leaving 32 unused bytes that the flip drops.
		// For example, a new group of 3 members whose name has 3 UTF-8 bytes allocates 37+96+3 =
		// 136 bytes and returns 1+2+96+2+3 = 104.
		ByteBuffer buffer = ByteBuffer.allocate(37 + memberAccountIds.size() * 32 + bs.length);
		buffer.put(isNew ? (byte) 0x01 : (byte) 0x00);

		if (!isNew) {
			buffer.put(StringUtils.getBytes(groupId, "iso8859-1"));
		}

		// 成员信息
		buffer.putShort((short) memberAccountIds.size());
		for (String memberAccountId : memberAccountIds) {
			buffer.put(StringUtils.getBytes(memberAccountId, "iso8859-1"));
		}

		// 群名称
		buffer.putShort((short) bs.length);
		buffer.put(bs);

		((Buffer) buffer).flip();
		bs = new byte[buffer.remaining()];
		buffer.get(bs);
		return bs;
	}

	public AbstractMessage valueOf(byte[] bodyBytes) {
		ByteBuffer bb = ByteBuffer.wrap(bodyBytes);

		// 是否创建群
		isNew = bb.get() == (byte) 0x01;

		byte[] bs;
		// 群
		if (!isNew) {
			bs = new byte[32];
			bb.get(bs);
			groupId = StringUtils.newString(bs, "iso8859-1");
		}

		// 成员个数
		memberCount = bb.getShort();

		// 成员帐号
		memberAccountIds = new ArrayList<String>();
		// Each member takes exactly 32 bytes. A count larger than the body allows ends decoding
		// with BufferUnderflowException partway through the list, and a negative count reads no
		// members.
		for (int i = 0; i < memberCount; i++) {
			bs = new byte[32];
			bb.get(bs);
			memberAccountIds.add(StringUtils.newString(bs, "iso8859-1"));
		}

		// 群名称
		groupNameLength = bb.getShort();
		// The name length is checked against the remaining bytes before allocating, so a negative
		// or oversized value throws instead of creating the array.
		if (groupNameLength < 0 || groupNameLength > bb.remaining()) {
			throw new BufferUnderflowException();
		}
		bs = new byte[groupNameLength];
		bb.get(bs);
		groupName = StringUtils.newString(bs, "UTF-8");
		return this;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	public void setMemberAccountIds(List<String> memberAccountIds) {
		this.memberAccountIds = memberAccountIds;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public short getMemberCount() {
		return memberCount;
	}

	public void setMemberCount(short memberCount) {
		this.memberCount = memberCount;
	}

	public short getGroupNameLength() {
		return groupNameLength;
	}

	public void setGroupNameLength(short groupNameLength) {
		this.groupNameLength = groupNameLength;
	}

	public String getGroupId() {
		return groupId;
	}

	public List<String> getMemberAccountIds() {
		return memberAccountIds;
	}

	public String getGroupName() {
		return groupName;
	}

	public static final int GROUP_CREATE = 0x1500;
}
