/*
 * Overrides the inherited text encoding with a fixed 40-byte body: a 32-byte UTF-8 question id
 * followed by the amount as a big-endian long, decoded in that order by valueOf.
 */
package net.quatenex.weixinserver.message.wpdy2;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.common.offline.TextOfflineMessageAdapter;

/**
 * 忽略问题提问
 */
public class ToStudentQuestionIgnoredMessage extends TextOfflineMessageAdapter {
	
	/**
	 * 问题ID
	 */
	private String questionId;
	private long amount;
	
	public ToStudentQuestionIgnoredMessage() {
		super();
	}

	public ToStudentQuestionIgnoredMessage(String questionId, long amount) {
		super();
		this.questionId = questionId;
		this.amount = amount;
	}

	public byte[] getBytes() {
		// 32 bytes for the id plus 8 for the long; an id longer than 32 bytes overflows the buffer
		// and put throws.
		ByteBuffer buf = ByteBuffer.allocate(32 + 8);
		
		buf.put(StringUtils.getBytes(questionId, "UTF-8"));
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
		questionId = StringUtils.newString(bs, "UTF-8");
		
		// Reads bytes 32 to 39; a body under 40 bytes throws BufferUnderflowException here.
		amount = buf.getLong();
		
		return this;
	}

	public int getCommand() {
		return 16449;
	}

	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public long getAmount() {
		return amount;
	}

	public void setAmount(long amount) {
		this.amount = amount;
	}

}
