/*
 * The body uses AbstractTypeMessage's type-and-text layout unchanged; this class adds only the
 * fixed command 0x80004032.
 */
package net.quatenex.weixinserver.message.resp;

import net.quatenex.weixinserver.message.common.AbstractTypeMessage;

/**
 * 删除好友的应答，type为1表示成功
 */
public class FromClientDeleteFriendRespMessage extends AbstractTypeMessage {

	public FromClientDeleteFriendRespMessage() {
		super();
	}

	public FromClientDeleteFriendRespMessage(int type, String message) {
		super(type, message);
	}

	@Override
	public int getCommand() {
		return 0x80004032;
	}
}
