/*
 * Adds only a fixed command code for question-timeout replies to AbstractAcceptMessage.
 */
package net.quatenex.weixinserver.message.wpdy2.resp;

import net.quatenex.weixinserver.message.common.AbstractAcceptMessage;

public class ToStudentQuestionTimeoutRespMessage extends AbstractAcceptMessage {

	public int getCommand() {
		return 0x80004031;
	}

}
