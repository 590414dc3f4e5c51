/*
 * Notice that a teacher gave up a question, carrying sessionId and the refunded amount in cents.
 * The body is a fixed 40 bytes: a 32-byte UTF-8 sessionId, then the long amount. getBytes writes
 * the fields in that order and valueOf reads them back in the same order. The command is 16424, or
 * 0x4028.
 */
package net.quatenex.weixinserver.message.wpdy2;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.common.offline.TextOfflineMessageAdapter;

/**
 * 老师放弃了该问题
 */
public class ToStudentQuestionGaveUpMessage extends TextOfflineMessageAdapter {
	
	/**
	 * 会话ID
	 */
	private String sessionId;
	/**
	 * 退回的金额(分)
	 */
	private long amount;
	
	public ToStudentQuestionGaveUpMessage() {
		super();
	}

	public ToStudentQuestionGaveUpMessage(String sessionId, long amount) {
		super();
		this.sessionId = sessionId;
		this.amount = amount;
	}

	/**
	 * 32字节会话ID，随后是8字节的amount
	 */
	public byte[] getBytes() {
		// The size 32 + 8 assumes sessionId encodes to exactly 32 bytes; a longer id throws
		// BufferOverflowException before amount is written.
		ByteBuffer buf = ByteBuffer.allocate(32 + 8);
		
		buf.put(StringUtils.getBytes(sessionId, "UTF-8"));
		buf.putLong(amount);
		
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
		
		amount = buf.getLong();
		
		return this;
	}

	public int getCommand() {
		return 16424;
	}

	public String getSessionId() {
		return sessionId;
	}

	public long getAmount() {
		return amount;
	}

}
