/*
 * Reply to a teacher's give-up request under a fixed command code. The type reports success or
 * failure, a missing session or question, or a session that had already ended, was given up or was
 * closed.
 */
package net.quatenex.weixinserver.message.wpdy2.resp;

import net.quatenex.weixinserver.message.common.AbstractTypeMessage;

public class FromTeacherGiveUpQuestionRespMessage extends AbstractTypeMessage {

	public int getCommand() {
		return 0x80004027;
	}
	
	public static final int TYPE_SUCCESS = 1;
	public static final int TYPE_FAIL = 2;
	public static final int TYPE_SEESSION_NOT_EXISTS = 3;
	public static final int TYPE_QUESTION_NOT_EXISTS = 4;
	public static final int TYPE_FORCE_END = 5;
	public static final int TYPE_END = 6;
	
	public static final int TYPE_ALREADY_GIVEUP = 7;
	
	/**
	 * Codes 8 and 9 report a session that had ended and was then marked or asked again, so giving
	 * up no longer applies.
	 */
	public static final int TYPE_ALREADY_END_AND_REMARK =8;
	public static final int TYPE_ALREADY_END_AND_REQUESTION =9;
	public FromTeacherGiveUpQuestionRespMessage(){
		
	}
	
	public FromTeacherGiveUpQuestionRespMessage(int type){
		super(type);
	}
	
	public FromTeacherGiveUpQuestionRespMessage(int type, String message){
		super(type, message);
	}

}
