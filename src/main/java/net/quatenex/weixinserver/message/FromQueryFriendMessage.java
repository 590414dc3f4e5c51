/*
 * Carries a friend-list query as two fixed 32-byte UTF-8 fields, the account id followed by the
 * friend hash. getBytes writes them and valueOf reads them back in the same order.
 */
package net.quatenex.weixinserver.message;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;

/**
 * 查询好友列表
 */
public class FromQueryFriendMessage extends AbstractMessage {
	/** 平台账号ID */
	private String accountId;
	/** 朋友账号hash值 */
	private String friendHash;

	public FromQueryFriendMessage() {
		super();
	}

	public FromQueryFriendMessage(String accountId, String friendHash) {
		super();
		this.accountId = accountId;
		this.friendHash = friendHash;
	}

	@Override
	public byte[] getBytes() {
		// The 64 bytes are two 32-byte fields. If the two encoded fields together exceed 64 bytes,
		// put throws BufferOverflowException.
		ByteBuffer buffer = ByteBuffer.allocate(64);

		buffer.put(StringUtils.getBytes(accountId, "UTF-8"));
		buffer.put(StringUtils.getBytes(friendHash, "UTF-8"));

		((Buffer) buffer).flip();
		byte[] bytes = new byte[buffer.remaining()];
		buffer.get(bytes);
		return bytes;
	}

	@Override
	public AbstractMessage valueOf(byte[] bodyBytes) {
		ByteBuffer buffer = ByteBuffer.wrap(bodyBytes);

		byte[] bytes = new byte[32];
		buffer.get(bytes);
		accountId = StringUtils.newString(bytes, "UTF-8");

		// The same 32-byte array is refilled for the hash after the account id has already been
		// turned into a string.
		buffer.get(bytes);
		friendHash = StringUtils.newString(bytes, "UTF-8");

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

	public String getFriendHash() {
		return friendHash;
	}

	public void setFriendHash(String friendHash) {
		this.friendHash = friendHash;
	}

	private static final int COMMAND = 0x2100;
}
