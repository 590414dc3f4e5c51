/*
 * Acknowledges a message sent to a user or a group. The body is a four-byte target type,
 * TOTYPE_USER or TOTYPE_GROUP, followed by a 32-byte message ID in UTF-8, and valueOf reads back
 * exactly these 36 bytes.
 */
package net.quatenex.weixinserver.message.resp;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;

public class ToClientMsgRespMessage extends AbstractMessage {
	/**
	 * 给人发送
	 */
	public static final int TOTYPE_USER =1;
	/**
	 * 给群发送
	 */
	public static final int TOTYPE_GROUP =2;
	private int toType;
	private String msgId;
	
	public ToClientMsgRespMessage() {
	}

	public ToClientMsgRespMessage(int toType, String msgId) {
		this.toType = toType;
		this.msgId = msgId;
	}

	@Override
	public byte[] getBytes() {
		// The 4 bytes hold toType and the 32 bytes hold msgId, whose UTF-8 form is expected to
		// take at most 32 bytes. The flip trims any unused space.
		int length = 4 + 32;
		ByteBuffer buf = ByteBuffer.allocate(length);
		buf.putInt(toType);
		buf.put(StringUtils.getBytes(msgId, "UTF-8"));
		((Buffer) buf).flip();
		byte[] b = new byte[buf.remaining()];
		buf.get(b);
		return b;
	}

	@Override
	public AbstractMessage valueOf(byte[] body) {
		ByteBuffer buf = ByteBuffer.wrap(body);
		toType = buf.getInt();
		byte[] msg = new byte[32];
		buf.get(msg);
		msgId =  StringUtils.newString(msg, "UTF-8");
		return this;
	}

	public int getCommand() {
		return -2147479040;
	}

	public int getToType() {
		return toType;
	}

	public void setToType(int toType) {
		this.toType = toType;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}
}
