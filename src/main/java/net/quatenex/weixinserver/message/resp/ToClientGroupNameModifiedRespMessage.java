/*
 * Takes its body handling from AbstractAcceptMessage and adds only the fixed command 0x80004043.
 */
package net.quatenex.weixinserver.message.resp;

import net.quatenex.weixinserver.message.common.AbstractAcceptMessage;

/**
 * 收到群名称修改通知的应答
 */
public class ToClientGroupNameModifiedRespMessage extends AbstractAcceptMessage {

	@Override
	public int getCommand() {
		return 0x80004043;
	}
}
