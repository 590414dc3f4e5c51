/*
 * The body uses AbstractTypeMessage's type-and-text layout unchanged; this class adds only the
 * fixed command 0x80001800.
 */
package net.quatenex.weixinserver.message.resp;

import net.quatenex.weixinserver.message.common.AbstractTypeMessage;

/**
 * 请求加好友的应答，type为1表示成功，message为说明
 */
public class FromRequestFriendRespMessage extends AbstractTypeMessage {

	public FromRequestFriendRespMessage() {
		super();
	}

	public FromRequestFriendRespMessage(int type, String message) {
		super(type, message);
	}

	@Override
	public int getCommand() {
		return 0x80001800;
	}
}
