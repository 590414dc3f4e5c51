/*
 * Reply to a student's ask request, tagged by a fixed command code, whose outcome is one of the
 * TYPE_ constants passed with a message to the superclass.
 */
package net.quatenex.weixinserver.message.wpdy2.resp;

import net.quatenex.weixinserver.message.common.AbstractTypeMessage;

public class FromStudentAskRespMessage extends AbstractTypeMessage {


	public int getCommand() {
		return 0x80004044;
	}
	
	/**
	 * No constant here has the value 2; the codes go from 1 to 3.
	 */
	public static final int TYPE_SUCCESS = 1;
	
	public static final int TYPE_BALANCE_NOT_ENOUGH = 3;
	
	public static final int TYPE_SAVE_PIC_EXCEPTION = 4;
	
	public static final int TYPE_RETURN_JSON_EXCEPTION = 5;
	
	public static final int TYPE_QUESTIONNUM_ASK_LIMIT = 6;
	
	public FromStudentAskRespMessage(){
		
	}
	
	/**
	 * An outcome can only be set together with a message, since this class declares no constructor
	 * that takes just a type.
	 */
	public FromStudentAskRespMessage(int type, String message){
		super(type, message);
	}

}
