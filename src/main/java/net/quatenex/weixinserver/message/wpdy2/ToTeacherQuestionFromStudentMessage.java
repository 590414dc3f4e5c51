/*
 * Overrides the inherited text encoding with a length-prefixed body: a big-endian four-byte byte
 * count followed by that many UTF-8 bytes of message. getBytes recomputes messageLength from a
 * non-null message before writing, and valueOf sets both fields from the prefix.
 */
package net.quatenex.weixinserver.message.wpdy2;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.common.offline.TextOfflineMessageAdapter;

/**
 * 老师接收问题
 */
public class ToTeacherQuestionFromStudentMessage extends TextOfflineMessageAdapter {
	
	/**
	 * 具体实体长度
	 */
	private int messageLength;
	/**
	 * 具体实体
	 */
	private String message;

	public ToTeacherQuestionFromStudentMessage() {
		super();
	}

	public ToTeacherQuestionFromStudentMessage(String message) {
		super();
		this.message = message;
	}
	
	public byte[] getBytes() {
		try {
			byte[] messageBytes = null;
			if(null != message) {
				messageBytes = message.getBytes("UTF-8");
				messageLength = messageBytes.length;
			}
			
			// Example: the two-character text 你好 is 6 bytes in UTF-8, giving a 10-byte buffer with
			// prefix 6; with message null on a fresh instance the length is 0 and the body is only
			// the zero prefix.
			ByteBuffer buf = ByteBuffer.allocate(4 + messageLength);
			
			buf.putInt(messageLength);
			if(messageLength > 0) {
				buf.put(messageBytes);
			}
			
			((Buffer) buf).flip();
			byte[] bs = new byte[buf.remaining()];
			buf.get(bs);
			
			return bs;
		} catch (Exception e) {
			// getBytes("UTF-8") declares a checked encoding exception; any failure is logged and
			// null is returned instead of a body.
			log.error("", e);
		}
		
		return null;
	}

	public AbstractMessage valueOf(byte[] body) {
		ByteBuffer buf = ByteBuffer.wrap(body);
		
		byte[] bs = null;
		
		messageLength = buf.getInt();
		if(messageLength > buf.remaining()) {
			throw new BufferUnderflowException();
		}
		if(messageLength > 0) {
			bs = new byte[messageLength];
			buf.get(bs);
			
			message = StringUtils.newString(bs, "UTF-8");
		}
		
		return this;
	}

	public int getCommand() {
		return 16419;
	}

	public int getMessageLength() {
		return messageLength;
	}

	public void setMessageLength(int messageLength) {
		this.messageLength = messageLength;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
