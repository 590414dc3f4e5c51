/*
 * Reply to a teacher's ignore-question request under a fixed command code. The type reports
 * success, failure, a missing question, or a question that is being answered, was cancelled or was
 * already ignored.
 */
package net.quatenex.weixinserver.message.wpdy2.resp;

import net.quatenex.weixinserver.message.common.AbstractTypeMessage;

public class FromTeacherIgnoreQuestionRespMessage extends AbstractTypeMessage {

	public int getCommand() {
		return 0x80004040;
	}
	
	public static final int TYPE_SUCCESS = 1;
	
	public static final int TYPE_FAIL = 2;
	
	public static final int TYPE_QUESTION_NOT_EXISTS = 3;
	
	/**
	 * Codes 4 to 6 name the question states that prevent ignoring it.
	 */
	public static final int TYPE_QUESTION_ANSWERING = 4;
	
	public static final int TYPE_QUESTION_CANCEL = 5;

	public static final int TYPE_QUESTION_IGNORE = 6;
	
	public FromTeacherIgnoreQuestionRespMessage(){
		
	}
	
	public FromTeacherIgnoreQuestionRespMessage(int type){
		super(type);
	}
	
	public FromTeacherIgnoreQuestionRespMessage(int type, String message){
		super(type, message);
	}
}
