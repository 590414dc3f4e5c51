/*
 * Serializes and parses a friend-request body: a 32-byte request id, a 32-byte sender id, a
 * creation time in epoch milliseconds and a length-prefixed UTF-8 text. getBytes computes
 * textLength from text before sizing the buffer, and valueOf reads the same layout back into this
 * instance.
 */
package net.quatenex.weixinserver.message;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Date;

import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.common.offline.TextOfflineMessageAdapter;

public class ToRequestFriendMessage extends TextOfflineMessageAdapter {

	private String id;// utf8, 32
	private String fromAccountId;// utf8, 32
	private Date creationTime;
	private int textLength;
	private String text;

	public ToRequestFriendMessage() {

	}

	public ToRequestFriendMessage(String id, String fromAccountId,
			Date creationTime, String text) {
		this.id = id;
		this.fromAccountId = fromAccountId;
		this.creationTime = creationTime;
		this.text = text;
	}

	@Override
	public byte[] getBytes() {
		byte[] bs = null;
		// Any failure, such as a null creationTime or an id longer than 32 bytes, is logged and
		// makes the result null, so callers must handle a null body.
		try {
			byte[] textBytes = null;
			if (text != null) {
				textBytes = text.getBytes("UTF-8");
				textLength = textBytes.length;
			}

			// For the text "hi" this is 32 + 32 + 8 + 4 + 2 = 78 bytes.
			ByteBuffer buf = ByteBuffer.allocate(32 + 32 + 8 + 4 + textLength);
			buf.put(StringUtils.getBytes(id, "UTF-8"));
			buf.put(StringUtils.getBytes(fromAccountId, "UTF-8"));
			buf.putLong(creationTime.getTime());

			buf.putInt(textLength);
			if (textLength > 0) {
				buf.put(textBytes);
			}
			((Buffer) buf).flip();

			bs = new byte[buf.remaining()];
			buf.get(bs);
		} catch (Exception e) {
			log.error("", e);
			bs = null;
		}
		return bs;
	}

	@Override
	public AbstractMessage valueOf(byte[] body) {
		ByteBuffer buf = ByteBuffer.wrap(body);
		byte[] bs = new byte[32];

		buf.get(bs);
		id = StringUtils.newString(bs, "UTF-8");

		buf.get(bs);
		fromAccountId = StringUtils.newString(bs, "UTF-8");

		creationTime = new Date(buf.getLong());

		textLength = buf.getInt();
		// A zero or negative length means no text follows. The check before allocation rejects a
		// length larger than the bytes left in the body.
		if (textLength > 0) {
			if (textLength > buf.remaining()) {
				throw new BufferUnderflowException();
			}
			bs = new byte[textLength];
			buf.get(bs);
			text = StringUtils.newString(bs, "UTF-8");
		}
		return this;
	}

	@Override
	public int getCommand() {
		return 6400;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFromAccountId() {
		return fromAccountId;
	}

	public void setFromAccountId(String fromAccountId) {
		this.fromAccountId = fromAccountId;
	}

	public Date getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(Date creationTime) {
		this.creationTime = creationTime;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

}
