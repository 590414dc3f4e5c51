/*
 * Carries one slice of a larger message body, with the header a receiver needs to rebuild it:
 * slice count, this slice's zero-based index, the whole body's length, its MD5 as text and the
 * command of the whole message. getCommand always returns COMMAND, so the original command travels
 * only in the header. valueOf reads the same layout back into this instance.
 */
package net.quatenex.weixinserver.message.common;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * 大消息的一个分包；同一消息的各分包使用同一个messageId发送
 */
public class SplitedMessage extends AbstractMessage {
	/** 分包头长度：分包数、分包序号、原始长度各4字节，32字节MD5，4字节原始命令字 */
	public static final int HEAD_LENGTH = 4 + 4 + 4 + 32 + 4;

	/** 分包总数 */
	private int splitedNum;
	/** 分包序号，从0开始 */
	private int sequence;
	/** 原始消息体长度 */
	private int originalLength;
	/** 原始消息体的MD5(32位小写十六进制) */
	private String md5;
	/** 原始消息命令字 */
	private int originalCommand;
	/** 本分包携带的原始消息体片段 */
	private byte[] body;

	public SplitedMessage() {
		super();
	}

	public SplitedMessage(int splitedNum, int sequence, int originalLength, String md5, int originalCommand,
			byte[] body) {
		super();
		this.splitedNum = splitedNum;
		this.sequence = sequence;
		this.originalLength = originalLength;
		this.md5 = md5;
		this.originalCommand = originalCommand;
		this.body = body;
	}

	@Override
	public int getCommand() {
		return COMMAND;
	}

	@Override
	public byte[] getBytes() {
		// The buffer holds the 48-byte header plus the slice, e.g. a 1000-byte slice gives 1048
		// bytes. md5 is expected to be 32 single-byte characters so the layout matches
		// HEAD_LENGTH.
		ByteBuffer buf = ByteBuffer.allocate(HEAD_LENGTH + body.length);
		buf.putInt(splitedNum);
		buf.putInt(sequence);
		buf.putInt(originalLength);
		buf.put(StringUtils.getBytes(md5, "iso8859-1"));
		buf.putInt(originalCommand);
		buf.put(body);

		((Buffer) buf).flip();
		byte[] bs = new byte[buf.remaining()];
		buf.get(bs);
		return bs;
	}

	@Override
	public AbstractMessage valueOf(byte[] bodyBytes) {
		ByteBuffer buf = ByteBuffer.wrap(bodyBytes);
		splitedNum = buf.getInt();
		sequence = buf.getInt();
		originalLength = buf.getInt();
		byte[] bs = new byte[32];
		buf.get(bs);
		md5 = StringUtils.newString(bs, "iso8859-1");
		originalCommand = buf.getInt();
		// Everything after the 48-byte header is taken as this slice, so the slice length is never
		// written into the body itself.
		body = new byte[buf.remaining()];
		buf.get(body);
		return this;
	}

	public int getSplitedNum() {
		return splitedNum;
	}

	public int getSequence() {
		return sequence;
	}

	public int getOriginalLength() {
		return originalLength;
	}

	public String getMd5() {
		return md5;
	}

	public int getOriginalCommand() {
		return originalCommand;
	}

	public byte[] getBody() {
		return body;
	}

	public static final int COMMAND = 0x1000;
}
