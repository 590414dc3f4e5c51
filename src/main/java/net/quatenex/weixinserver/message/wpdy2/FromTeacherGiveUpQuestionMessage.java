/*
 * Encodes a session id and a target account id as two back-to-back 32-byte UTF-8 fields, 64 bytes
 * in all, and decodes them in the same order; valueOf reuses one 32-byte array for both reads.
 */
package net.quatenex.weixinserver.message.wpdy2;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;

/**
 * 放弃该问题
 */
public class FromTeacherGiveUpQuestionMessage extends AbstractMessage {
	
	/**
	 * 会话ID
	 */
	private String sessionId;
	/**
	 * 转发到的老师ID
	 */
	private String toAccountId;
	
	public FromTeacherGiveUpQuestionMessage() {
		super();
	}
	
	public FromTeacherGiveUpQuestionMessage(String sessionId,
			String toAccountId) {
		super();
		this.sessionId = sessionId;
		this.toAccountId = toAccountId;
	}

	public byte[] getBytes() {
		// Sixty-four bytes fit both fixed fields; each encoded id must be 32 bytes for valueOf,
		// which splits at byte 32, to recover them.
		ByteBuffer buf = ByteBuffer.allocate(64);
		
		buf.put(StringUtils.getBytes(sessionId, "UTF-8"));
		buf.put(StringUtils.getBytes(toAccountId, "UTF-8"));
		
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
		
		// The second read starts at offset 32, where the target account id begins.
		buf.get(bs);
		toAccountId = StringUtils.newString(bs, "UTF-8");
		
		return this;
	}

	public int getCommand() {
		return 16423;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getToAccountId() {
		return toAccountId;
	}

	public void setToAccountId(String toAccountId) {
		this.toAccountId = toAccountId;
	}

}
