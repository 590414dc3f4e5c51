/*
 * Carries a question id and the account id of the teacher who ignored it as two consecutive fixed
 * 32-byte UTF-8 fields; getBytes writes them into a 64-byte buffer and valueOf reads them back in
 * the same order into this instance.
 */
package net.quatenex.weixinserver.message.wpdy2;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;

/**
 * 老师忽略问题
 */
public class FromTeacherIgnoreQuestionMessage extends AbstractMessage {
	
	/**
	 * 问题ID
	 */
	private String questionId;
	/**
	 * 忽略账户ID
	 */
	private String fromAccountId;
	
	public FromTeacherIgnoreQuestionMessage() {
		super();
	}
	
	public FromTeacherIgnoreQuestionMessage(String questionId,
			String fromAccountId) {
		super();
		this.questionId = questionId;
		this.fromAccountId = fromAccountId;
	}

	public byte[] getBytes() {
		// Field order here must match valueOf, question id first and account id second, or the two
		// values swap on decode.
		ByteBuffer buf = ByteBuffer.allocate(64);
		
		buf.put(StringUtils.getBytes(questionId, "UTF-8"));
		buf.put(StringUtils.getBytes(fromAccountId, "UTF-8"));
		
		((Buffer) buf).flip();
		byte[] bs = new byte[buf.remaining()];
		buf.get(bs);
		
		return bs;
	}

	/**
	 * A body shorter than 64 bytes makes the second get throw BufferUnderflowException after
	 * questionId has already been overwritten.
	 */
	public AbstractMessage valueOf(byte[] body) {
		ByteBuffer buf = ByteBuffer.wrap(body);
		
		byte[] bs = new byte[32];
		
		buf.get(bs);
		questionId = StringUtils.newString(bs, "UTF-8");
		
		buf.get(bs);
		fromAccountId = StringUtils.newString(bs, "UTF-8");
		
		return this;
	}

	public int getCommand() {
		return 16448;
	}

	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public String getFromAccountId() {
		return fromAccountId;
	}

	public void setFromAccountId(String fromAccountId) {
		this.fromAccountId = fromAccountId;
	}

}
