/*
 * Reply to a client's get-question-type request, tagged by a fixed command code; the constructors
 * hand a TYPE_SUCCESS or TYPE_FAIL outcome, with optional text, to the superclass.
 */
package net.quatenex.weixinserver.message.wpdy2.resp;

import net.quatenex.weixinserver.message.common.AbstractTypeMessage;

public class FromClientGetQuestionTypeRespMessage extends AbstractTypeMessage{
	
	public int getCommand() {
		return 0x80004038;
	}
	
	public static final int TYPE_SUCCESS = 1;
	public static final int TYPE_FAIL = 2;
	public FromClientGetQuestionTypeRespMessage(){
		
	}
	
	public FromClientGetQuestionTypeRespMessage(int type){
		super(type);
	}
	
	public FromClientGetQuestionTypeRespMessage(int type, String message){
		super(type, message);
	}
	

}
