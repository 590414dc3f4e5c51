/*
 * Describes a group as a binary body: a 32-byte group ID, a two-byte length and the UTF-8 name, a
 * 32-byte member hash, a two-byte count, then one 32-byte ID per member. getBytes takes the name
 * length and member count from groupName and memberAccountIds. valueOf also stores them in
 * groupNameLength and memberCount, so those two fields reflect only decoded messages or explicit
 * setter calls.
 */
package net.quatenex.weixinserver.message.resp;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import net.quatenex.weixinserver.message.common.AbstractMessage;

public class GroupDetailRespMessage extends AbstractMessage{
	private String groupId;
	private String groupName;
	private short groupNameLength;
	private String groupMemberHash;
	private short memberCount;
	private List<String> memberAccountIds;

	public GroupDetailRespMessage() {
	}

	public GroupDetailRespMessage(String groupId, String groupName,
			String groupMemberHash, List<String> memberAccountIds) {
		this.groupId = groupId;
		this.groupName = groupName;
		this.groupMemberHash = groupMemberHash;
		this.memberAccountIds = memberAccountIds;
	}

	public int getCommand() {
		return -2147478016;
	}

	@Override
	public byte[] getBytes() {
		// The 170 covers the 32 + 2 + 32 + 2 = 68 fixed bytes with room to spare, and the encoded
		// UTF-8 name length is added on top so a name of any length fits.
		byte[] b = StringUtils.getBytes(groupName, "UTF-8");
		// For a two-byte name and two members, 64 + 170 + 2 = 236 bytes are reserved and 32 + 2 +
		// 2 + 32 + 2 + 64 = 134 are written; the flip trims the output to those 134.
		int length = memberAccountIds.size()*32+170+b.length;
		ByteBuffer buf = ByteBuffer.allocate(length);
		buf.put(StringUtils.getBytes(groupId, "iso8859-1"));
		// The name byte length and the member count are written as shorts, so the format holds
		// them only up to 32767.
		buf.putShort((short) b.length);
		buf.put(b);
		buf.put(StringUtils.getBytes(groupMemberHash, "iso8859-1"));
		buf.putShort((short) memberAccountIds.size());
		for (String item : memberAccountIds) {
			buf.put(StringUtils.getBytes(item, "iso8859-1"));
		}
		((Buffer) buf).flip();
		// b is reused for the output once the name bytes have been written.
		b = new byte[buf.remaining()];
		buf.get(b);
		return b;
	}

	@Override
	public AbstractMessage valueOf(byte[] body) {
		ByteBuffer buf = ByteBuffer.wrap(body);
		byte[] msg = new byte[32];
		buf.get(msg);
		groupId = StringUtils.newString(msg,"iso8859-1");
		groupNameLength = buf.getShort();
		// The name is read by its length prefix, so it may be any size, unlike the fixed 32-byte
		// IDs.
		msg = new byte[groupNameLength];
		buf.get(msg);
		groupName = StringUtils.newString(msg,"UTF-8");
		msg = new byte[32];
		buf.get(msg);
		groupMemberHash = StringUtils.newString(msg,"iso8859-1");
		memberCount= buf.getShort();
		// A fresh list replaces any earlier one, so decoding twice does not add the members twice.
		memberAccountIds = new ArrayList<String>();
		for(int i=0;i<memberCount;i++){
			msg = new byte[32];
			buf.get(msg);
			memberAccountIds.add(StringUtils.newString(msg,"iso8859-1"));
		}
		return this;
	}

	
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupMemberHash() {
		return groupMemberHash;
	}

	public void setGroupMemberHash(String groupMemberHash) {
		this.groupMemberHash = groupMemberHash;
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
}
