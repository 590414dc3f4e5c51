/*
 * Adds only a fixed command code for replies about a question from a student to
 * AbstractAcceptMessage.
 */
package net.quatenex.weixinserver.message.wpdy2.resp;

import net.quatenex.weixinserver.message.common.AbstractAcceptMessage;

public class ToTeacherQuestionFromStudentRespMessage extends AbstractAcceptMessage{

	public int getCommand() {
		return 0x80004023;
	}
}
