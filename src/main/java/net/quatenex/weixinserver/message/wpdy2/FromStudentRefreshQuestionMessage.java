/*
 * Same single-field body as the re-question message under a different command code: the UTF-8
 * question id, read back by valueOf as a fixed 32-byte field.
 */
package net.quatenex.weixinserver.message.wpdy2;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;

/**
 * 学生刷新提问
 */
public class FromStudentRefreshQuestionMessage extends AbstractMessage {
	
	/**
	 * 问题ID
	 */
	private String questionId;
	
	public FromStudentRefreshQuestionMessage() {
		super();
	}

	public FromStudentRefreshQuestionMessage(String questionId) {
		super();
		this.questionId = questionId;
	}

	public byte[] getBytes() {
		// The 32-byte buffer holds exactly one field; an encoded id longer than 32 bytes makes put
		// throw BufferOverflowException.
		ByteBuffer buf = ByteBuffer.allocate(32);
		
		buf.put(StringUtils.getBytes(questionId, "UTF-8"));
		
		((Buffer) buf).flip();
		byte[] bs = new byte[buf.remaining()];
		buf.get(bs);
		
		return bs;
	}

	public AbstractMessage valueOf(byte[] body) {
		ByteBuffer buf = ByteBuffer.wrap(body);
		
		byte[] bs = new byte[32];
		
		// Throws BufferUnderflowException when the body holds fewer than 32 bytes.
		buf.get(bs);
		questionId = StringUtils.newString(bs, "UTF-8");
		
		return this;
	}

	public int getCommand() {
		return 16417;
	}

	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

}
