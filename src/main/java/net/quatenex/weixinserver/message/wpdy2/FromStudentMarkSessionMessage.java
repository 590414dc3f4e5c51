/*
 * Carries a session id, a star level and a teacher account id in a fixed 68-byte body: 32 bytes, a
 * big-endian int, then 32 bytes. getBytes writes the fields in that order, and valueOf reads them
 * back in the same order and returns this instance.
 */
package net.quatenex.weixinserver.message.wpdy2;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;

public class FromStudentMarkSessionMessage extends AbstractMessage{

	// 会话ID
	private String sessionId;
	
	// 星标级别
	private int starLevel;
	
	// 老师accountId
	private String toAccountId;
	
	public FromStudentMarkSessionMessage(){
		
	}
	
	public FromStudentMarkSessionMessage(String sessionId, int starLevel, String toAccountId){
		this.sessionId = sessionId;
		this.starLevel = starLevel;
		this.toAccountId = toAccountId;
	}
	
	@Override
	public byte[] getBytes() {
		
		// 32 + 4 + 32 = 68 bytes, the full body with no variable part.
		ByteBuffer byteBuffer = ByteBuffer.allocate(32 + 4 + 32);
		byteBuffer.put(StringUtils.getBytes(sessionId, "UTF-8"));
		byteBuffer.putInt(starLevel);
		byteBuffer.put(StringUtils.getBytes(toAccountId, "UTF-8"));
		
		((Buffer) byteBuffer).flip();
		byte[] array = new byte[byteBuffer.remaining()];
		byteBuffer.get(array);
		return array;
	}

	@Override
	public AbstractMessage valueOf(byte[] body) {
		
		ByteBuffer bb = ByteBuffer.wrap(body);
		byte[] bytes = new byte[32];
		bb.get(bytes);
		sessionId = StringUtils.newString(bytes, "UTF-8");
		// The int sits between the two ids, so it must be read after the first 32 bytes and before
		// the second.
		starLevel = bb.getInt();
		
		// Reuses the 32-byte array; sessionId was already built from its earlier contents.
		bb.get(bytes);
		toAccountId = StringUtils.newString(bytes, "UTF-8");
		
		return this;
	}

	@Override
	public int getCommand() {
		return 16425;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public int getStarLevel() {
		return starLevel;
	}

	public void setStarLevel(int starLevel) {
		this.starLevel = starLevel;
	}

	public String getToAccountId() {
		return toAccountId;
	}

	public void setToAccountId(String toAccountId) {
		this.toAccountId = toAccountId;
	}
	
	
}
