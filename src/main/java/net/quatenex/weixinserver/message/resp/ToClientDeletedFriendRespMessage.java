/*
 * Takes its body handling from AbstractAcceptMessage and adds only the fixed command 0x80004033.
 */
package net.quatenex.weixinserver.message.resp;

import net.quatenex.weixinserver.message.common.AbstractAcceptMessage;

/**
 * 收到被好友删除通知的应答
 */
public class ToClientDeletedFriendRespMessage extends AbstractAcceptMessage {

	@Override
	public int getCommand() {
		return 0x80004033;
	}
}
