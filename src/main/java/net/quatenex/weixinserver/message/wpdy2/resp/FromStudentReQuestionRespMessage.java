/*
 * Reply to a student's re-question request under a fixed command code, whose type reports success,
 * failure, a missing question or a low balance.
 */
package net.quatenex.weixinserver.message.wpdy2.resp;

import net.quatenex.weixinserver.message.common.AbstractTypeMessage;

public class FromStudentReQuestionRespMessage extends AbstractTypeMessage {

	public int getCommand() {
		return 0x80004035;
	}
	
	public static final int TYPE_SUCCESS = 1;
	public static final int TYPE_FAIL = 2;
	
	public static final int TYPE_QUESTION_NOT_EXISTS = 3;
	/**
	 * Balance is 4 here but 3 in FromStudentAskRespMessage, so a type value means something only
	 * together with this class's command code.
	 */
	public static final int TYPE_BALANCE_NOT_ENOUGH = 4;
	
	public FromStudentReQuestionRespMessage(){
		
	}
	
	public FromStudentReQuestionRespMessage(int type){
		super(type);
	}
	
	public FromStudentReQuestionRespMessage(int type, String message){
		super(type, message);
	}

}
