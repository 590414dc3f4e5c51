/*
 * Response that only supplies its own fixed command code on top of AbstractAcceptMessage.
 */
package net.quatenex.weixinserver.message.wpdy.resp;

import net.quatenex.weixinserver.message.common.AbstractAcceptMessage;

public class WpdyFromClientMsgRespMessage extends AbstractAcceptMessage{

	@Override
	public int getCommand() {
		return -2147467258;
	}

}
