/*
 * Converts a chat message delivered to a client to and from its binary body. The layout starts
 * with the session id and sender id as 32-byte fields, then the recipient type, message type and
 * content length as ints, then the content. A short-prefixed file format follows unless the type
 * is TEXT. Then come the send time as epoch milliseconds, a 32-byte message id and, for VOICE
 * only, a voice length. getBytes builds that sequence from the fields, and valueOf fills the
 * fields from it and returns this instance. Unlike the client-sent message, the voice length comes
 * after the message id.
 */
package net.quatenex.weixinserver.message.wpdy;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Date;

import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.message.common.AbstractMessage;

public class WpdyToClientMsgMessage extends AbstractMessage{

	// 会话ID
	private String sessionId;
	
	// 发送方id
	private String fromAccountId;
	
	// 会话类型
	private int toType;
	
	// 信息类型
	private int msgType;
	
	// 内容信息
	private byte[] content;
	
	/**
	 * Byte count written after the content prefix; setContent does not update it.
	 */
	private int contentLength;
	
	// 文件的格式
	private String fileFormat;
	
	/**
	 * Set from fileFormat.length() in the constructor; setFileFormat leaves it unchanged.
	 */
	private short fileFormatLength;
	
	// 发送时间
	private Date sendTime;
	
	// 消息ID
	private String msgId;
	
	// 语音时长
	private int voiceLength;
	
	public WpdyToClientMsgMessage() {
	}
	
	public WpdyToClientMsgMessage(String sessionId, String fromAccountId, int toType, int msgType, byte[] content, String fileFormat, Date sendTime, String msgId, int voiceLength) {
		this.sessionId = sessionId;
		this.fromAccountId = fromAccountId;
		this.toType = toType;
		this.msgType = msgType;
		this.content = content;
		if (content != null)
			this.contentLength = content.length;
		this.fileFormat = fileFormat;
		if (fileFormat != null)
			this.fileFormatLength = (short) fileFormat.length();
		this.sendTime = sendTime;
		this.msgId = msgId;
		this.voiceLength = voiceLength;
	}
	
	@Override
	public int getCommand() {
		return 16391;
	}

	@Override
	public byte[] getBytes() {
		try {
			// Sized for the longest case, VOICE with a file format. For 100 content bytes and a
			// 3-character format this is 32+32+12+100+2+3+8+32+4 = 225 bytes. Shorter types leave
			// capacity unused, which the flip trims.
			ByteBuffer byteBuffer = ByteBuffer.allocate(32 + 32 + 4 + 4 + 4 + contentLength + 2 + fileFormatLength + 8 + 32 + 4);
			byteBuffer.put(StringUtils.getBytes(sessionId, "UTF-8"));
			byteBuffer.put(StringUtils.getBytes(fromAccountId, "UTF-8"));

			byteBuffer.putInt(toType);
			byteBuffer.putInt(msgType);
			byteBuffer.putInt(contentLength);
			if (contentLength > 0)
				byteBuffer.put(content);

			if (msgType != MsgType.TEXT.getValue()) {
				byteBuffer.putShort(fileFormatLength);
				byteBuffer.put(StringUtils.getBytes(fileFormat, "UTF-8"));
			}

			// A null sendTime throws here, and like any other failure in the try it is logged and
			// the method returns null.
			byteBuffer.putLong(sendTime.getTime());
			byteBuffer.put(StringUtils.getBytes(msgId, "UTF-8"));
			
			// The voice length trails the message id, matching the read order in valueOf.
			if(msgType == MsgType.VOICE.getValue()){
				byteBuffer.putInt(voiceLength);
			}

			((Buffer) byteBuffer).flip();
			// Copies only the bytes written, not the whole allocation.
			byte[] array = new byte[byteBuffer.remaining()];
			byteBuffer.get(array);
			return array;
		} catch (Exception e) {
			log.error("", e);
		}
		return null;
	}

	@Override
	public AbstractMessage valueOf(byte[] body) {
		ByteBuffer bb = ByteBuffer.wrap(body);
		
		byte[] bytes = new byte[32];
		bb.get(bytes);
		sessionId = StringUtils.newString(bytes, "UTF-8");

		bytes = new byte[32];
		bb.get(bytes);
		fromAccountId = StringUtils.newString(bytes, "UTF-8");
		
		toType = bb.getInt();
		msgType = bb.getInt();
		
		contentLength = bb.getInt();
		if (contentLength > 0) {
			// Guards the allocation against a length prefix larger than the remaining body.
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

		// Decoded as epoch milliseconds, the inverse of getTime in getBytes.
		sendTime = new Date(bb.getLong());

		bytes = new byte[32];
		bb.get(bytes);
		msgId = StringUtils.newString(bytes, "UTF-8");
		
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

	public String getFromAccountId() {
		return fromAccountId;
	}

	public void setFromAccountId(String fromAccountId) {
		this.fromAccountId = fromAccountId;
	}

	public int getToType() {
		return toType;
	}

	public void setToType(int toType) {
		this.toType = toType;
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

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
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

	public Date getSendTime() {
		return sendTime;
	}

	public void setSendTime(Date sendTime) {
		this.sendTime = sendTime;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public int getVoiceLength() {
		return voiceLength;
	}

	public void setVoiceLength(int voiceLength) {
		this.voiceLength = voiceLength;
	}

}
