/*
 * Reply to a student's end-session request under a fixed command code. Its type constants separate
 * a plain success or failure, a missing session or question, a forced end or give-up, and sessions
 * that had already finished.
 */
package net.quatenex.weixinserver.message.wpdy2.resp;

import net.quatenex.weixinserver.message.common.AbstractTypeMessage;

public class FromStudentEndSessionRespMessage extends AbstractTypeMessage {

	
	public int getCommand() {
		return 0x80004024;
	}
	
	public static final int TYPE_SUCCESS = 1;
	public static final int TYPE_FAIL = 2;
	public static final int TYPE_SEESSION_NOT_EXISTS = 3;
	public static final int TYPE_QUESTION_NOT_EXISTS = 4;
	public static final int TYPE_FORCE_END = 5;
	public static final int TYPE_GIVEUP = 6;

	/**
	 * Codes 7 to 9 split an already finished session into plain finished, finished and marked, and
	 * finished with the question asked again.
	 */
	public static final int TYPE_ALREADY_FINISH = 7;
	public static final int TYPE_ALREADY_FINISH_AND_MARK = 8;
	public static final int TYPE_ALREADY_FINISH_AND_REQUESTION = 9;
	public FromStudentEndSessionRespMessage(){
		
	}
	
	public FromStudentEndSessionRespMessage(int type){
		super(type);
	}
	
	public FromStudentEndSessionRespMessage(int type, String message){
		super(type, message);
	}

}
