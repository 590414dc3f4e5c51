/*
 * Adds only a fixed command code for session-marked replies to AbstractAcceptMessage.
 */
package net.quatenex.weixinserver.message.wpdy2.resp;

import net.quatenex.weixinserver.message.common.AbstractAcceptMessage;

public class ToTeacherSessionMarkedRespMessage extends AbstractAcceptMessage {

	public int getCommand() {
		return 0x80004030;
	}

}
