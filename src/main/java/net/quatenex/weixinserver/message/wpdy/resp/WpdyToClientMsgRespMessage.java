/*
 * Response carrying one message id as a single 32-byte field, written by getBytes and read back by
 * valueOf.
 */
package net.quatenex.weixinserver.message.wpdy.resp;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;

public class WpdyToClientMsgRespMessage extends AbstractMessage{
	
	private String msgId;
	
	public WpdyToClientMsgRespMessage(){
		
	}
	
	public WpdyToClientMsgRespMessage(String msgId){
		this.msgId = msgId;
	}
	
	@Override
	public byte[] getBytes() {
		// Capacity is exactly one 32-byte id; the flip trims the result to what
		// StringUtils.getBytes produced.
		ByteBuffer byteBuffer = ByteBuffer.allocate(32);
		byteBuffer.put(StringUtils.getBytes(msgId, "UTF-8"));
		
		((Buffer) byteBuffer).flip();
		byte[] array = new byte[byteBuffer.remaining()];
		byteBuffer.get(array);
		return array;
	}

	@Override
	public AbstractMessage valueOf(byte[] body) {
		
		ByteBuffer bb = ByteBuffer.wrap(body);
		
		// Reads only the first 32 bytes; a shorter body throws BufferUnderflowException and any
		// further bytes are ignored.
		byte[] bytes = new byte[32];
		bb.get(bytes);
		msgId = StringUtils.newString(bytes, "UTF-8");
		
		return this;
	}

	@Override
	public int getCommand() {
		return -2147467257;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}
	
	
}
