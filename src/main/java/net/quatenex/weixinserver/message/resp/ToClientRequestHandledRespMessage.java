/*
 * Takes its body handling from AbstractAcceptMessage and adds only the fixed command 0x80004034.
 */
package net.quatenex.weixinserver.message.resp;

import net.quatenex.weixinserver.message.common.AbstractAcceptMessage;

/**
 * 收到好友请求处理结果通知的应答
 */
public class ToClientRequestHandledRespMessage extends AbstractAcceptMessage {

	@Override
	public int getCommand() {
		return 0x80004034;
	}
}
