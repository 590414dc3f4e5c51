/*
 * Notice that a session was ended, carrying sessionId and role. The body is a fixed 36 bytes: a
 * 32-byte UTF-8 sessionId, then the int role. getBytes writes the fields in that order and valueOf
 * reads them back in the same order into this instance. The command is 16438, or 0x4036.
 */
package net.quatenex.weixinserver.message.wpdy2;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.common.offline.TextOfflineMessageAdapter;

/**
 * 会话被系统强制结束
 */
public class ToClientForceEndSessionMessage extends TextOfflineMessageAdapter {
	
	/**
	 * 会话ID
	 */
	private String sessionId;
	/**
	 * 角色：1会话发起的学生，2接单老师
	 */
	private int role;
	
	public ToClientForceEndSessionMessage() {
		super();
	}

	public ToClientForceEndSessionMessage(String sessionId, int role) {
		super();
		this.sessionId = sessionId;
		this.role = role;
	}

	/**
	 * 32字节会话ID，随后是4字节的role
	 */
	public byte[] getBytes() {
		// The size 32 + 4 assumes sessionId encodes to exactly 32 bytes; a longer id throws
		// BufferOverflowException before role is written.
		ByteBuffer buf = ByteBuffer.allocate(32 + 4);
		
		buf.put(StringUtils.getBytes(sessionId, "UTF-8"));
		buf.putInt(role);
		
		((Buffer) buf).flip();
		byte[] bs = new byte[buf.remaining()];
		buf.get(bs);
		
		return bs;
	}

	public AbstractMessage valueOf(byte[] body) {
		ByteBuffer buf = ByteBuffer.wrap(body);
		
		byte[] bs = new byte[32];
		
		buf.get(bs);
		sessionId = StringUtils.newString(bs, "UTF-8");
		
		role = buf.getInt();
		
		return this;
	}

	public int getCommand() {
		return 16438;
	}

	public String getSessionId() {
		return sessionId;
	}

	public int getRole() {
		return role;
	}

}
