/*
 * Notifies a client that it was removed by a friend, carrying only the account id as a 32-byte
 * UTF-8 body. getBytes writes the id and valueOf reads exactly 32 bytes back.
 */
package net.quatenex.weixinserver.message;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.common.offline.TextOfflineMessageAdapter;

/**
 * 通知客户端被好友删除
 */
public class ToClientDeletedFriendMessage extends TextOfflineMessageAdapter {
	/** 平台账号 */
	private String accountId;

	public ToClientDeletedFriendMessage() {
		super();
	}

	public ToClientDeletedFriendMessage(String accountId) {
		super();
		this.accountId = accountId;
	}

	@Override
	public byte[] getBytes() {
		// The buffer holds just the id slot. An id encoding to more than 32 bytes makes put throw
		// BufferOverflowException, and the flip trims a shorter one to the bytes written.
		ByteBuffer buffer = ByteBuffer.allocate(32);

		buffer.put(StringUtils.getBytes(accountId, "UTF-8"));

		((Buffer) buffer).flip();
		byte[] bs = new byte[buffer.remaining()];
		buffer.get(bs);
		return bs;
	}

	@Override
	public AbstractMessage valueOf(byte[] bodyBytes) {
		ByteBuffer buffer = ByteBuffer.wrap(bodyBytes);

		byte[] bs = new byte[32];
		buffer.get(bs);
		accountId = StringUtils.newString(bs, "UTF-8");

		return this;
	}

	public int getCommand() {
		return COMMAND;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public static final int COMMAND = 0x4033;
}
