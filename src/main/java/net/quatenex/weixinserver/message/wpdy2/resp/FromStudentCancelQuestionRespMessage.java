/*
 * Reply to a student's cancel-question request under a fixed command code. The type given to a
 * constructor tells the client whether the cancel worked, or why not: the question is missing,
 * ignored, already cancelled or being answered.
 */
package net.quatenex.weixinserver.message.wpdy2.resp;

import net.quatenex.weixinserver.message.common.AbstractTypeMessage;

public class FromStudentCancelQuestionRespMessage extends AbstractTypeMessage {
	public int getCommand() {
		return 0x80004020;
	}
	
	public static final int TYPE_SUCCESS = 1;
	public static final int TYPE_FAIL = 2;
	
	
	public static final int TYPE_NOT_EXISIS = 3;
	
	public static final int TYPE_IGNORE = 4;
	
	public static final int TYPE_CANCLE = 5;
	
	public static final int TYPE_ANSWERING = 6;
	
	
	public FromStudentCancelQuestionRespMessage(){
		
	}
	
	public FromStudentCancelQuestionRespMessage(int type){
		super(type);
	}
	
	public FromStudentCancelQuestionRespMessage(int type, String message){
		super(type, message);
	}

}
