/*
 * Notifies by question id alone: the id is the only body content, written as UTF-8 into a 32-byte
 * buffer and read back as a fixed 32-byte field.
 */
package net.quatenex.weixinserver.message.wpdy2;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;

/**
 * 提问超时
 */
public class ToStudentQuestionTimeoutMessage extends AbstractMessage {
	
	/**
	 * 问题ID
	 */
	private String questionId;
	
	public ToStudentQuestionTimeoutMessage() {
		super();
	}

	public ToStudentQuestionTimeoutMessage(String questionId) {
		super();
		this.questionId = questionId;
	}

	public byte[] getBytes() {
		ByteBuffer buf = ByteBuffer.allocate(32);
		
		buf.put(StringUtils.getBytes(questionId, "UTF-8"));
		
		((Buffer) buf).flip();
		// Sized from remaining after flip, so the output holds only the written bytes.
		byte[] bs = new byte[buf.remaining()];
		buf.get(bs);
		
		return bs;
	}

	public AbstractMessage valueOf(byte[] body) {
		ByteBuffer buf = ByteBuffer.wrap(body);
		
		byte[] bs = new byte[32];
		
		// Exactly 32 bytes are consumed; extra bytes in the body are ignored and a shorter body
		// throws BufferUnderflowException.
		buf.get(bs);
		this.questionId = StringUtils.newString(bs, "UTF-8");
		
		return this;
	}

	public int getCommand() {
		return 16433;
	}

	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

}
