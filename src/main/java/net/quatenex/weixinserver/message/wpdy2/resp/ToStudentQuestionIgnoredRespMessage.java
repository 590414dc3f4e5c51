/*
 * Adds only a fixed command code for question-ignored replies to AbstractAcceptMessage.
 */
package net.quatenex.weixinserver.message.wpdy2.resp;

import net.quatenex.weixinserver.message.common.AbstractAcceptMessage;

public class ToStudentQuestionIgnoredRespMessage extends AbstractAcceptMessage{

	public int getCommand() {
		return 0x80004041;
	}
}
