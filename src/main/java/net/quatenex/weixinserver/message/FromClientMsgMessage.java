/*
 * Encodes and decodes a client chat message body in this order: destination type and id, message
 * type, a length-prefixed content block, a file suffix for every type other than text, and a
 * duration for voice. getBytes and valueOf walk the same field order, so a change to one must be
 * mirrored in the other. The full constructor fills contentLength and fileFormatLength from its
 * arguments. The getters turn the stored ints back into ToType and MsgType.
 */
package net.quatenex.weixinserver.message;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.common.AbstractMessage;

import org.apache.commons.lang.StringUtils;

/**
 * 客户端发给服务端的消息
 */
public class FromClientMsgMessage extends AbstractMessage {
	/** 类型 */
	private int toType;
	/** <--ToId */
	private String toId;
	/** 类型--> */
	private int msgType;
	/** 长度 */
	private int contentLength;
	/** <--消息<代码区分不同类型转换成二进制> */
	private byte[] content;
	/** 文件类型 */
	private String fileFormat;
	/** 文件后缀名长度 */
	private short fileFormatLength;

	/** 语音时长 */
	private int voiceLength;

	/**
	 * contentLength is taken from content here, and getBytes sizes its buffer from it; a null
	 * content is written by getBytes as an empty body.
	 */
	public FromClientMsgMessage(ToType toType, String toId, MsgType msgType, byte[] content, String fileFormat,
			int voiceLength) {
		super();
		this.toType = toType.getValue();
		this.toId = toId;
		this.msgType = msgType.getValue();
		if (content == null) {
			this.contentLength = 0;
		} else {
			this.contentLength = content.length;
		}
		this.content = content;
		this.fileFormat = StringUtils.defaultIfEmpty(fileFormat, "");
		this.fileFormatLength = (short) this.fileFormat.length();
		this.voiceLength = voiceLength;
	}

	public FromClientMsgMessage() {
		super();
	}

	public int getCommand() {
		return COMMAND;
	}

	@Override
	public byte[] getBytes() {
		// The buffer is sized from contentLength rather than from content, so the two must agree
		// when content is replaced through the setters. The 64 extra bytes cover the fixed fields
		// and the suffix: a voice message with a 3-character suffix needs 4+32+4+4+2+3+4 = 53
		// bytes beyond the content, assuming toId encodes to the 32 bytes valueOf reads.
		ByteBuffer buffer = ByteBuffer.allocate(contentLength + 64);

		// 目的地的信息
		buffer.putInt(toType);
		buffer.put(com.selmelia.base.wpcf.util.StringUtils.getBytes(toId, "iso8859-1"));

		// 消息类型
		buffer.putInt(msgType);

		// 消息长度
		buffer.putInt(content == null ? 0 : content.length);

		// 内容
		if (content != null) {
			buffer.put(content);
		}

		// 文件类型
		if (msgType != MsgType.TEXT.getValue()) {
			// The suffix length is recomputed from fileFormat here instead of using
			// fileFormatLength. fileFormat must be non-null for any non-text type; the full
			// constructor ensures this by turning a null or empty argument into an empty string.
			buffer.putShort((short) fileFormat.length());
			// 文件后缀名
			buffer.put(com.selmelia.base.wpcf.util.StringUtils.getBytes(fileFormat, "iso8859-1"));
		}

		// 语音时长
		if (msgType == MsgType.VOICE.getValue()) {
			buffer.putInt(voiceLength);
		}

		((Buffer) buffer).flip();
		byte[] bytes = new byte[buffer.remaining()];
		buffer.get(bytes);
		return bytes;
	}

	@Override
	public AbstractMessage valueOf(byte[] bodyBytes) {
		ByteBuffer buffer = ByteBuffer.wrap(bodyBytes);

		// 目的地的信息
		// 类型
		toType = buffer.getInt();
		// <--ToId
		byte[] bs = new byte[32];
		// toId is decoded from a fixed 32-byte slot, whatever the length of the id inside it.
		buffer.get(bs);
		toId = com.selmelia.base.wpcf.util.StringUtils.newString(bs, "iso8859-1");

		// 消息类型
		msgType = buffer.getInt();

		// 内容长度
		contentLength = buffer.getInt();
		// Lengths read from the body are checked against the bytes left before allocating. A
		// negative or oversized value therefore ends decoding with BufferUnderflowException
		// instead of creating a large array.
		if (contentLength < 0 || contentLength > buffer.remaining()) {
			throw new BufferUnderflowException();
		}
		// 内容
		bs = new byte[contentLength];
		buffer.get(bs);
		content = bs;

		// 文件类型
		if (msgType != MsgType.TEXT.getValue()) {
			// 文件后缀名长度
			fileFormatLength = buffer.getShort();
			if (fileFormatLength < 0 || fileFormatLength > buffer.remaining()) {
				throw new BufferUnderflowException();
			}
			// 文件后缀名
			bs = new byte[fileFormatLength];
			buffer.get(bs);
			fileFormat = com.selmelia.base.wpcf.util.StringUtils.newString(bs, "iso8859-1");
		}

		// 语音时长
		if (msgType == MsgType.VOICE.getValue()) {
			voiceLength = buffer.getInt();
		}

		return this;
	}

	public MsgType getMsgType() {
		return MsgType.valueOf(msgType);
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

	public ToType getToType() {
		return ToType.valueOf(toType);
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

	public int getVoiceLength() {
		return voiceLength;
	}

	public void setVoiceLength(int voiceLength) {
		this.voiceLength = voiceLength;
	}

	private static final int COMMAND = 0x1100;
}
