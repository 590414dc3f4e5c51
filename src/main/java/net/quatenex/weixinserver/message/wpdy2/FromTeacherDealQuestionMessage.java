/*
 * Encodes and decodes a question id as a single 32-byte UTF-8 field, the only body content;
 * valueOf fills this instance and returns it so a caller can chain the getters.
 */
package net.quatenex.weixinserver.message.wpdy2;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;

/**
 * 老师回复问题
 */
public class FromTeacherDealQuestionMessage extends AbstractMessage {
	
	/**
	 * 问题ID
	 */
	private String questionId;
	
	public FromTeacherDealQuestionMessage() {
		super();
	}
	
	public FromTeacherDealQuestionMessage(String questionId) {
		super();
		this.questionId = questionId;
	}
	
	public byte[] getBytes() {
		ByteBuffer buf = ByteBuffer.allocate(32);
		
		buf.put(StringUtils.getBytes(questionId, "UTF-8"));
		
		((Buffer) buf).flip();
		// After flip, the remaining count equals the bytes actually written, so the array holds
		// exactly the encoded id and is not padded to the buffer's capacity.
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

	public int getCommand() {
		return 16408;
	}

	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

}
