/*
 * Encodes and decodes a 36-byte body holding a sender account id and an integer handle code: 32
 * bytes of UTF-8 text followed by a 4-byte big-endian int. valueOf reads exactly the layout
 * getBytes writes.
 */
package net.quatenex.weixinserver.message;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.common.offline.TextOfflineMessageAdapter;

public class ToClientRequestHandledMessage extends TextOfflineMessageAdapter {
	public static final int TYPE_AGREE = 3;
	public static final int TYPE_REJUECT = 4;
	private String fromAccountId;// utf8, 32
	private int handleCode;

	public ToClientRequestHandledMessage() {

	}

	public ToClientRequestHandledMessage(String fromAccountId, int handleCode) {
		this.fromAccountId = fromAccountId;
		this.handleCode = handleCode;
	}

	@Override
	public byte[] getBytes() {
		// The 32-byte field is measured in UTF-8 bytes, not characters. An encoded id longer than
		// 32 bytes makes put throw BufferOverflowException.
		ByteBuffer buf = ByteBuffer.allocate(32 + 4);
		buf.put(StringUtils.getBytes(fromAccountId, "UTF-8"));
		buf.putInt(handleCode);
		((Buffer) buf).flip();

		byte[] bytes = new byte[buf.remaining()];
		buf.get(bytes);
		return bytes;
	}

	@Override
	public AbstractMessage valueOf(byte[] body) {
		ByteBuffer buf = ByteBuffer.wrap(body);
		// Exactly 32 bytes are taken for the id, so a body shorter than 36 bytes raises
		// BufferUnderflowException at one of the reads.
		byte[] bs = new byte[32];

		buf.get(bs);
		fromAccountId = StringUtils.newString(bs, "UTF-8");

		handleCode = buf.getInt();
		return this;
	}

	@Override
	public int getCommand() {
		return 16436;
	}

	public String getFromAccountId() {
		return fromAccountId;
	}

	public void setFromAccountId(String fromAccountId) {
		this.fromAccountId = fromAccountId;
	}

	public int getHandleCode() {
		return handleCode;
	}

	public void setHandleCode(int handleCode) {
		this.handleCode = handleCode;
	}

}
