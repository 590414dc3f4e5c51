/*
 * Carries one question id as the whole body: getBytes writes the id's UTF-8 form and valueOf reads
 * it back from the first 32 bytes, so an encoded id must fill exactly 32 bytes to round-trip.
 */
package net.quatenex.weixinserver.message.wpdy2;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;

/**
 * 学生重新提问
 */
public class FromStudentReQuestionMessage extends AbstractMessage {
	
	/**
	 * 问题ID
	 */
	private String questionId;
	
	public FromStudentReQuestionMessage() {
		super();
	}

	public FromStudentReQuestionMessage(String questionId) {
		super();
		this.questionId = questionId;
	}

	public byte[] getBytes() {
		ByteBuffer buf = ByteBuffer.allocate(64);
		
		buf.put(StringUtils.getBytes(questionId, "UTF-8"));
		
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
		
		return this;
	}

	/**
	 * Each message class in this package returns its own distinct command code.
	 */
	public int getCommand() {
		return 16437;
	}

	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

}
