/*
 * Reply to a student's mark-session request under a fixed command code. The type reports success
 * or failure, a missing account or session, or a session that already has a comment.
 */
package net.quatenex.weixinserver.message.wpdy2.resp;

import net.quatenex.weixinserver.message.common.AbstractTypeMessage;

public class FromStudentMarkSessionRespMessage extends AbstractTypeMessage {

	public int getCommand() {
		return 0x80004029;
	}
	
	public static final int TYPE_SUCCESS = 1;
	public static final int TYPE_FAIL = 2;
	public static final int TYPE_ACCOUNT_NOT_FOUND = 3;
	public static final int TYPE_ALREADY_COMMENT = 4;
	
	public static final int TYPE_SESSION_NOT_EXIST = 5;
	public FromStudentMarkSessionRespMessage(){
		
	}
	
	public FromStudentMarkSessionRespMessage(int type){
		super(type);
	}
	
	public FromStudentMarkSessionRespMessage(int type, String message){
		super(type, message);
	}


}
