/*
 * Reply to a student's refresh-question request under a fixed command code; constructors pass a
 * TYPE_SUCCESS or TYPE_FAIL outcome, and optional text, to the superclass.
 */
package net.quatenex.weixinserver.message.wpdy2.resp;

import net.quatenex.weixinserver.message.common.AbstractTypeMessage;

public class FromStudentRefreshQuestionRespMessage extends AbstractTypeMessage {

	public int getCommand() {
		return 0x80004021;
	}
	public static final int TYPE_SUCCESS = 1;
	public static final int TYPE_FAIL = 2;
	
	public FromStudentRefreshQuestionRespMessage(){
		
	}
	
	public FromStudentRefreshQuestionRespMessage(int type){
		super(type);
	}
	
	public FromStudentRefreshQuestionRespMessage(int type, String message){
		super(type, message);
	}

}
