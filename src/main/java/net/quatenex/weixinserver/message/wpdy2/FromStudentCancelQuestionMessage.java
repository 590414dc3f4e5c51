/*
 * Carries one question id as a single 32-byte field; getBytes writes it and valueOf reads it back
 * into this instance.
 */
package net.quatenex.weixinserver.message.wpdy2;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;

public class FromStudentCancelQuestionMessage extends AbstractMessage{
	
	// 提问ID
	private String questionId;

	public FromStudentCancelQuestionMessage(){
		
	}
	
	public FromStudentCancelQuestionMessage(String questionId){
		this.questionId = questionId;
	}
	
	@Override
	public byte[] getBytes() {
		// Exactly one 32-byte id fits; the flip trims the array to what was written.
		ByteBuffer byteBuffer = ByteBuffer.allocate(32);
		byteBuffer.put(StringUtils.getBytes(questionId, "UTF-8"));
		
		((Buffer) byteBuffer).flip();
		byte[] array = new byte[byteBuffer.remaining()];
		byteBuffer.get(array);
		return array;
	}

	@Override
	public AbstractMessage valueOf(byte[] body) {
		
		ByteBuffer bb = ByteBuffer.wrap(body);
		// Only the first 32 bytes are read; a shorter body throws BufferUnderflowException.
		byte[] bytes = new byte[32];
		bb.get(bytes);
		questionId = StringUtils.newString(bytes, "UTF-8");
		
		return this;
	}

	@Override
	public int getCommand() {
		return 16416;
	}

	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

}
