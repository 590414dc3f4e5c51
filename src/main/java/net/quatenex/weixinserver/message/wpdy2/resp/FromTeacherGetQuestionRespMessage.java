/*
 * Reply message under a fixed command code whose outcome can only be set with the constructor that
 * takes both a type and a message string.
 */
package net.quatenex.weixinserver.message.wpdy2.resp;

import net.quatenex.weixinserver.message.common.AbstractTypeMessage;

/**
 * 
 * 获得未处理的问题的数量
 *
 */
public class FromTeacherGetQuestionRespMessage extends AbstractTypeMessage {

	public int getCommand() {
		return 0x80004017;
	}
	
	/**
	 * 由type决定结果，
	 * 1表示错误，3表示正常返回
	 */
	
	public static final int TYPE_ERROR = 1;
	
	public static final int TYPE_RESULT = 3;
	
	
	public FromTeacherGetQuestionRespMessage(){
		
	}
	
	public FromTeacherGetQuestionRespMessage(int type, String message){
		super(type, message);
	}

}
