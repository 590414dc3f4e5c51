/*
 * Reply to a teacher's request to take on a question, under a fixed command code. The type passed
 * to a constructor reports success or a reason for refusal, such as a limit, a session error, or
 * the question's state.
 */
package net.quatenex.weixinserver.message.wpdy2.resp;

import net.quatenex.weixinserver.message.common.AbstractTypeMessage;

/**
 * 
 * 处理问题
 *
 */
public class FromTeacherDealQuestionRespMessage extends AbstractTypeMessage {

	public int getCommand() {
		return 0x80004018;
	}
	
	public static final int TYPE_SUCCESS = 1;
	public static final int TYPE_FAIL = 2;
	
	/*
	 * 未处理的问题达到上限
	 */
	public static final int TYPE_MAX_LIMIT = 3;
	
	/*
	 * 创建session错误
	 */
	public static final int TYPE_CREATE_SESSION_ERROR = 4;
	
	public static final int TYPE_QUESTION_IGNORE = 5;
	
	/*
	 * 已经在处理的问题，不能再处理了
	 */
	public static final int TYPE_ALREADY_DEAL_BYSELF = 6;
	
	
	/**
	 * Codes 5, 7 and 8 report the question as ignored, cancelled or gone, so the teacher cannot
	 * take it.
	 */
	public static final int TYPE_QUESTION_CALCLE = 7;
	
	public static final int TYPE_QUESTION_NOT_EXISTS = 8;
	
	/**
	 * Code 9 is for a question someone else already handles, unlike 6, where this teacher handles
	 * it already.
	 */
	public static final int TYPE_ALREADY_DEAL_OTHER =9;
	public FromTeacherDealQuestionRespMessage(){
		
	}
	
	public FromTeacherDealQuestionRespMessage(int type){
		super(type);
	}
	
	public FromTeacherDealQuestionRespMessage(int type, String message){
		super(type, message);
	}

}
