/*
 * Reports the result of creating a group as a one-byte success flag. Only on success does it go on
 * with a 32-byte group ID and a 32-byte member hash, both in ISO-8859-1; getBytes and valueOf
 * mirror this layout.
 */
package net.quatenex.weixinserver.message.resp;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;

public class GroupCreateRespMessage extends AbstractMessage {
	private boolean success;
	private String groupId;
	private String groupMemberHash;
	
	public GroupCreateRespMessage() {
	}

	public GroupCreateRespMessage(boolean success, String groupId,
			String groupMemberHash) {
		this.success = success;
		this.groupId = groupId;
		this.groupMemberHash = groupMemberHash;
	}

	public int getCommand() {
		return -2147478272;
	}

	@Override
	public byte[] getBytes() {
		// The 80 bytes exceed the 65 that a success needs (1 + 32 + 32). The flip trims the output
		// to 65 bytes, or to 1 byte on failure.
		ByteBuffer buf = ByteBuffer.allocate(80);
		buf.put(success?(byte)1:(byte)0);
		if(success){
			buf.put(StringUtils.getBytes(groupId, "iso8859-1"));
			buf.put(StringUtils.getBytes(groupMemberHash, "iso8859-1"));
		}
		((Buffer) buf).flip();
		byte[] b = new byte[buf.remaining()];
		buf.get(b);
		return b;
	}

	@Override
	public AbstractMessage valueOf(byte[] body) {
		ByteBuffer buf = ByteBuffer.wrap(body);
		// Any byte other than 1 counts as failure, and groupId and groupMemberHash then keep their
		// earlier values.
		success = buf.get()==1;
		if(success){
			byte[] msg = new byte[32];
			buf.get(msg);
			groupId = StringUtils.newString(msg,"iso8859-1");
			msg = new byte[32];
			buf.get(msg);
			groupMemberHash = StringUtils.newString(msg,"iso8859-1");
		}
		return this;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getGroupMemberHash() {
		return groupMemberHash;
	}

	public void setGroupMemberHash(String groupMemberHash) {
		this.groupMemberHash = groupMemberHash;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

}
