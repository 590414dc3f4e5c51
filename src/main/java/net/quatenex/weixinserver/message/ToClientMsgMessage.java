/*
 * Encodes and decodes the binary body of a message sent to a client: sender id, destination type,
 * group id and member hash for group messages, msgType and a length-prefixed content payload, a
 * short-prefixed file format for non-text messages, send time, message id, and a voice length for
 * voice messages. getBytes writes these fields in a fixed big-endian order, and valueOf reads them
 * back in the same order into this instance, so the two methods must change together. Optional
 * sections depend on toType and msgType, which both methods handle before the sections they
 * control.
 */
package net.quatenex.weixinserver.message;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Date;

import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.common.AbstractMessage;

import org.apache.commons.lang.StringUtils;

public class ToClientMsgMessage extends AbstractMessage {
	private String fromAccountId;// iso8859-1, 32
	private int toType;// to type
	private String groupId;// iso8859-1, 32
	private String groupMemberHash;// iso8859-1, 32
	private int msgType;// message type
	/**
	 * The constructor and valueOf keep this in step with content. getBytes uses it for both the
	 * buffer size and the written length prefix, so setting it separately from content changes the
	 * output.
	 */
	private int contentLength;// bytes
	private byte[] content;
	private String fileFormat;// only for non-text messages
	/**
	 * Filled from the stream on decode. getBytes writes fileFormat's own length rather than this
	 * field.
	 */
	private short fileFormatLength;
	private Date sendTime;// Send time
	private String msgId;// iso8859-1, 32
	private int voiceLength;// only for voice messages

	public ToClientMsgMessage(String fromAccountId, int toType, String groupId,
			String groupMemberHash, int msgType, byte[] content,
			String fileFormat, Date sendTime, String msgId, int voiceLength) {
		this.fromAccountId = fromAccountId;
		this.toType = toType;
		this.groupId = groupId;
		this.groupMemberHash = groupMemberHash;
		this.msgType = msgType;
		if (content == null) {
			this.contentLength = 0;
		} else {
			this.contentLength = content.length;
		}
		this.content = content;
		// A null format becomes the empty string, so getBytes can take its length and encode it
		// without a null check. A null or empty format then writes a length of zero.
		this.fileFormat = StringUtils.defaultIfEmpty(fileFormat, "");
		// Character count equals byte count here because the format is encoded as ISO-8859-1, one
		// byte per character.
		this.fileFormatLength = (short) this.fileFormat.length();
		this.sendTime = sendTime;
		this.msgId = msgId;
		this.voiceLength = voiceLength;
	}

	public ToClientMsgMessage() {
	}

	@Override
	public int getCommand() {
		return 4608;
	}

	@Override
	public byte[] getBytes() {
		// The 184 fixed bytes cover the longest layout apart from the format text: 32 + 4 + 32 +
		// 32 + 4 + 4 + 2 + 8 + 32 + 4 = 154, leaving 30 bytes for the file format. A longer format
		// makes put throw BufferOverflowException.
		ByteBuffer buf = ByteBuffer.allocate(contentLength + 184);
		// from account id
		buf.put(com.selmelia.base.wpcf.util.StringUtils.getBytes(fromAccountId, "iso8859-1"));
		// to type
		buf.putInt(toType);
		// group id
		if (toType == ToType.GROUP.getValue()) {
			buf.put(com.selmelia.base.wpcf.util.StringUtils.getBytes(groupId, "iso8859-1"));
			// group member hash
				buf.put(com.selmelia.base.wpcf.util.StringUtils.getBytes(groupMemberHash, "iso8859-1"));
		}

		// msg type
		buf.putInt(msgType);
		// content
		buf.putInt(contentLength);
		if (contentLength > 0) {
			buf.put(content);
		}

		// 非文本消息时才有
		if (msgType != MsgType.TEXT.getValue()) {
			buf.putShort((short) fileFormat.length());
			buf.put(com.selmelia.base.wpcf.util.StringUtils.getBytes(fileFormat, "iso8859-1"));
		}
		// send time
		buf.putLong(sendTime.getTime());
		// msg id
		buf.put(com.selmelia.base.wpcf.util.StringUtils.getBytes(msgId, "iso8859-1"));
		if (msgType == MsgType.VOICE.getValue()) {// 消息为语音时
			buf.putInt(voiceLength);
		}

		((Buffer) buf).flip();
		byte[] bs = new byte[buf.remaining()];
		buf.get(bs);
		return bs;
	}

	@Override
	public AbstractMessage valueOf(byte[] body) {
		// ByteBuffer.wrap reads big-endian, matching getBytes. Any fixed field missing from body
		// makes get throw BufferUnderflowException.
		ByteBuffer buf = ByteBuffer.wrap(body);

		byte[] bs = new byte[32];
		// fromAccountId
		buf.get(bs);
		fromAccountId = com.selmelia.base.wpcf.util.StringUtils.newString(bs, "iso8859-1");
		// toType
		toType = buf.getInt();

		// Group fields are present only when the decoded toType is the group value, mirroring
		// getBytes, so toType must be read first.
		if (toType == ToType.GROUP.getValue()) {
			// group id
			bs = new byte[32];
			buf.get(bs);
			groupId = com.selmelia.base.wpcf.util.StringUtils.newString(bs, "iso8859-1");
			// group member hash
			bs = new byte[32];
			buf.get(bs);
			groupMemberHash = com.selmelia.base.wpcf.util.StringUtils.newString(bs, "iso8859-1");
		}
		// msg type
		msgType = buf.getInt();
		// content length
		contentLength = buf.getInt();
		if (contentLength > 0) {
			// The explicit length checks, here and for the file format, reject a length larger
			// than the remaining bytes before an array of that size is allocated.
			if (contentLength > buf.remaining()) {
				throw new BufferUnderflowException();
			}
			bs = new byte[contentLength];
			buf.get(bs);
			this.content = bs;
		}

		// 非文本消息时才有
		if (msgType != MsgType.TEXT.getValue()) {
			fileFormatLength = buf.getShort();
			if (fileFormatLength > buf.remaining()) {
				throw new BufferUnderflowException();
			}
			bs = new byte[fileFormatLength];
			buf.get(bs);
			fileFormat = com.selmelia.base.wpcf.util.StringUtils.newString(bs, "iso8859-1");
		}
		// send time
		long time = buf.getLong();
		// The value is milliseconds since the epoch, as written by Date.getTime on encode.
		sendTime = new Date(time);
		// msg id
		bs = new byte[32];
		buf.get(bs);
		msgId = com.selmelia.base.wpcf.util.StringUtils.newString(bs, "iso8859-1");
		// voice length
		if (msgType == MsgType.VOICE.getValue()) {
			voiceLength = buf.getInt();
		}
		return this;
	}

	public String getGroupMemberHash() {
		return groupMemberHash;
	}

	public void setGroupMemberHash(String groupMemberHash) {
		this.groupMemberHash = groupMemberHash;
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

	public String getFromAccountId() {
		return fromAccountId;
	}

	public void setFromAccountId(String fromAccountId) {
		this.fromAccountId = fromAccountId;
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

	public int getToType() {
		return toType;
	}

	public void setToType(int toType) {
		this.toType = toType;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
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
