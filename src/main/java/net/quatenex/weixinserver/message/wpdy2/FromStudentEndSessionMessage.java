/*
 * Carries two 32-byte ids, the session id held in sessinoId followed by a teacher account id, in a
 * 64-byte body. getBytes writes them in that order and valueOf reads them back in the same order.
 */
package net.quatenex.weixinserver.message.wpdy2;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;

public class FromStudentEndSessionMessage extends AbstractMessage{

	// 会话ID
	private String sessinoId;
	
	// 接收方老师accountId
	private String toAccountId; 
	
	public FromStudentEndSessionMessage(){
		
	}
	
	public FromStudentEndSessionMessage(String sessionId, String toAccountId){
		this.sessinoId = sessionId;
		this.toAccountId = toAccountId;
	}
	
	@Override
	public byte[] getBytes() {
		// 64 bytes is room for exactly two 32-byte ids.
		ByteBuffer byteBuffer = ByteBuffer.allocate(64);
		byteBuffer.put(StringUtils.getBytes(sessinoId, "UTF-8"));
		byteBuffer.put(StringUtils.getBytes(toAccountId, "UTF-8"));
		
		((Buffer) byteBuffer).flip();
		byte[] array = new byte[byteBuffer.remaining()];
		byteBuffer.get(array);
		return array;
	}

	@Override
	public AbstractMessage valueOf(byte[] body) {
		
		ByteBuffer bb = ByteBuffer.wrap(body);
		// One 32-byte array serves both reads, so each string is built from it before the next get
		// overwrites it.
		byte[] bytes = new byte[32];
		
		bb.get(bytes);
		sessinoId = StringUtils.newString(bytes, "UTF-8");
		
		// Second 32-byte slot, starting at offset 32.
		bb.get(bytes);
		toAccountId = StringUtils.newString(bytes, "UTF-8");
		
		return this;
	}

	@Override
	public int getCommand() {
		return 16420;
	}

	public String getSessinoId() {
		return sessinoId;
	}

	public void setSessinoId(String sessinoId) {
		this.sessinoId = sessinoId;
	}

	public String getToAccountId() {
		return toAccountId;
	}

	public void setToAccountId(String toAccountId) {
		this.toAccountId = toAccountId;
	}
	
}
