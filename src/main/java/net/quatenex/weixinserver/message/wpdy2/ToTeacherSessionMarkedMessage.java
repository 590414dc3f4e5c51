/*
 * Encodes a session id with two rating values as a fixed 40-byte body: a 32-byte UTF-8 session id,
 * then the star level and the average level as big-endian ints, decoded in that order into this
 * instance.
 */
package net.quatenex.weixinserver.message.wpdy2;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.common.offline.TextOfflineMessageAdapter;

/**
 * 已对该会话进行评价
 */
public class ToTeacherSessionMarkedMessage extends TextOfflineMessageAdapter {
	
	/**
	 * 会话ID
	 */
	private String sessionId;
	/**
	 * 评级
	 */
	private int starLevel;
	/**
	 * 平均评分
	 */
	private int avgLevel;
	
	public ToTeacherSessionMarkedMessage() {
		super();
	}

	public ToTeacherSessionMarkedMessage(String sessionId, int starLevel,
			int avgLevel) {
		super();
		this.sessionId = sessionId;
		this.starLevel = starLevel;
		this.avgLevel = avgLevel;
	}

	public byte[] getBytes() {
		// 32 for the id and 4 for each int; all three fields are fixed width, so no length
		// prefixes are needed.
		ByteBuffer buf = ByteBuffer.allocate(32 + 4 + 4);
		
		buf.put(StringUtils.getBytes(sessionId, "UTF-8"));
		buf.putInt(starLevel);
		buf.putInt(avgLevel);
		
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
		
		// The ints sit at offsets 32 and 36; a body shorter than 40 bytes throws
		// BufferUnderflowException.
		starLevel = buf.getInt();
		avgLevel = buf.getInt();
		
		return this;
	}

	public int getCommand() {
		return 16432;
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

	public int getAvgLevel() {
		return avgLevel;
	}

	public void setAvgLevel(int avgLevel) {
		this.avgLevel = avgLevel;
	}

}
