/*
 * Converts a chat message sent by a client to and from its binary body. getBytes writes the
 * session id and the recipient id. It then writes the recipient type, message type and content
 * length as big-endian ints, followed by the content bytes. A short-prefixed file format follows
 * for any type other than TEXT, and a trailing voice length only for VOICE. valueOf reads the same
 * sequence back into this instance's fields and returns it. getBytes relies on the stored length
 * fields rather than on the arrays and strings themselves. Those fields are filled by the full
 * constructor or by valueOf.
 */
package net.quatenex.weixinserver.message.wpdy;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.message.common.AbstractMessage;

public class WpdyFromClientMsgMessage extends AbstractMessage{
	// 会话id
	private String sessionId;
	
	// 发送类型
	private int toType;
	
	// 接收方id
	private String toId;
	
	// 聊天信息类型
	private int msgType;
	
	// 内容信息
	private byte[] content;
	
	/**
	 * Number of content bytes written after the length prefix; setContent does not change it, so
	 * the two must be kept in step.
	 */
	private int contentLength;
	
	// 文件的格式
	private String fileFormat;
	
	/**
	 * Character count of fileFormat, set by the constructor or read from the body; setFileFormat
	 * leaves it unchanged.
	 */
	private short fileFormatLength;
	
	// 语音时长
	private int voiceLength;
	
	public WpdyFromClientMsgMessage() {
	}
	
	public WpdyFromClientMsgMessage(String sessionId, int toType, String toId, int msgType, byte[] content, String fileFormat, int voiceLength) {
		this.sessionId = sessionId;
		this.toType = toType;
		this.toId = toId;
		this.msgType = msgType;
		this.content = content;
		if (content != null)
			this.contentLength = content.length;
		this.fileFormat = fileFormat;
		if (fileFormat != null)
			this.fileFormatLength = (short) fileFormat.length();
		this.voiceLength = voiceLength;
	}
	
	@Override
	public int getCommand() {
		return 16390;
	}

	@Override
	public byte[] getBytes() {
		try {
			// The fixed 82 bytes cover the two 32-byte ids, three ints, the 2-byte format length
			// and the voice int. For a TEXT message with 10 content bytes only 86 of the 92
			// allocated bytes are written, and the flip trims the rest.
			ByteBuffer byteBuffer = ByteBuffer.allocate(contentLength + fileFormatLength + 50 + 32);
			byteBuffer.put(StringUtils.getBytes(sessionId, "UTF-8"));
			byteBuffer.put(StringUtils.getBytes(toId, "UTF-8"));

			byteBuffer.putInt(toType);
			byteBuffer.putInt(msgType);
			byteBuffer.putInt(contentLength);
			if (contentLength > 0)
				byteBuffer.put(content);

			// valueOf reads the format only for non-TEXT types and the voice length after it, so
			// both sides must branch on the same msgType in the same order.
			if (msgType != MsgType.TEXT.getValue()) {
				byteBuffer.putShort(fileFormatLength);
				byteBuffer.put(StringUtils.getBytes(fileFormat, "UTF-8"));
			}

			if(msgType == MsgType.VOICE.getValue()){
				byteBuffer.putInt(voiceLength);
			}
			
			((Buffer) byteBuffer).flip();
			// After the flip, remaining equals the count actually written, so the returned array
			// carries no unused capacity.
			byte[] array = new byte[byteBuffer.remaining()];
			byteBuffer.get(array);
			return array;
		} catch (Exception e) {
			// Any exception while encoding is logged and the method returns null instead of
			// throwing.
			log.error("", e);
		}
		return null;
	}

	@Override
	public AbstractMessage valueOf(byte[] body) {
		ByteBuffer bb = ByteBuffer.wrap(body);
		
		// Ids occupy exactly 32 bytes in the body, so the encoder must emit 32 bytes for each for
		// the later fields to line up.
		byte[] bytes = new byte[32];
		bb.get(bytes);
		sessionId = StringUtils.newString(bytes, "UTF-8");

		bytes = new byte[32];
		bb.get(bytes);
		toId = StringUtils.newString(bytes, "UTF-8");
		
		toType = bb.getInt();
		msgType = bb.getInt();
		
		contentLength = bb.getInt();
		if (contentLength > 0) {
			// Rejecting a length larger than what is left stops a bad prefix from allocating a
			// huge array; a zero or negative length leaves content unchanged.
			if (contentLength > bb.remaining())
				throw new BufferUnderflowException();
			content = new byte[contentLength];
			bb.get(content);
		}
		
		if(msgType != MsgType.TEXT.getValue()){
			fileFormatLength = bb.getShort();
			bytes = new byte[fileFormatLength];
			bb.get(bytes);
			fileFormat = StringUtils.newString(bytes, "UTF-8");
		}
		
		if(msgType == MsgType.VOICE.getValue()){
			voiceLength = bb.getInt();
		}
		
		return this;
	}
	
	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public int getToType() {
		return toType;
	}

	public void setToType(int toType) {
		this.toType = toType;
	}

	public String getToId() {
		return toId;
	}

	public void setToId(String toId) {
		this.toId = toId;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public int getContentLength() {
		return contentLength;
	}

	public void setContentLength(int contentLength) {
		this.contentLength = contentLength;
	}

	public short getFileFormatLength() {
		return fileFormatLength;
	}

	public void setFileFormatLength(short fileFormatLength) {
		this.fileFormatLength = fileFormatLength;
	}

	public String getFileFormat() {
		return fileFormat;
	}

	public void setFileFormat(String fileFormat) {
		this.fileFormat = fileFormat;
	}

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	public int getVoiceLength() {
		return voiceLength;
	}

	public void setVoiceLength(int voiceLength) {
		this.voiceLength = voiceLength;
	}
}
