/*
 * Subclass of AbstractAcceptMessage whose only addition is the fixed command code returned by
 * getCommand.
 */
package net.quatenex.weixinserver.message.wpdy2.resp;

import net.quatenex.weixinserver.message.common.AbstractAcceptMessage;

public class ToClientMessageExtRespMessage extends AbstractAcceptMessage{

	public int getCommand() {
		return 0x80004045;
	}
}
