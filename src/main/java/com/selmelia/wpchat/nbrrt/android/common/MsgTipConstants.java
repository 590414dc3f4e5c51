/*
 * User-facing result texts for question and session actions, grouped by prefix: ignoring, grabbing
 * (DEAL), giving up, ending, cancelling, rating (MARK) and resubmitting (RE_QUESTION). Each prefix
 * covers the outcomes one action can report, from a failure that leaves the state unknown to the
 * conflicting states the question or session may already be in.
 */
package com.selmelia.wpchat.nbrrt.android.common;

public abstract class MsgTipConstants {

	public static final String IGNORE_QUESTION_FAIL = "忽略失败，问题为未知状态";

	//问题不存在
	public static final String IGNORE_QUESTION_NOT_EXISTS = "问题不存在";

	public static final String IGNORE_QUESTION_IGNORE = "问题已经被忽略";

	public static final String IGNORE_QUESTION_ANSWERING = "问题已经被抢答";

	public static final String IGNORE_QUESTION_CANCEL = "问题已经被取消";

	public static final String DEAL_QUESTION_FAIL = "抢答失败，问题未知状态";

	/**
	 * Same text as IGNORE_QUESTION_NOT_EXISTS and RE_QUESTION_NOT_EXISTS, but a separate constant,
	 * so changing one message leaves the others as they are.
	 */
	public static final String DEAL_QUESTION_NOT_EXISTS = "问题不存在";

	/**
	 * Shown when the teacher already answers the maximum number of questions; the text directs
	 * them to the answer list to end some sessions.
	 */
	public static final String DEAL_QUESTION_MAX_LIMIT = "你正在答疑问题数已超上限，带你去答疑列表结束一些会话吧";

	public static final String DEAL_QUESTION_ALREADY_DEAL_OTHER = "该问题已被别的老师抢答，带你去看看别的问题";

	public static final String DEAL_QUESTION_ALREADY_DEAL_BYSELF = "你已抢占过该问题";

	public static final String DEAL_QUESTION_IGNORE = "问题已被忽略，带你去看看别的问题";

	public static final String DEAL_QUESTION_CALCLE = "问题已被取消，带你去看看别的问题";

	public static final String DEAL_QUESTION_CREATE_SESSION_ERROR = "创建会话出错";

	//会话不存在
	public static final String GIVEUP_QUESTION_SEESSION_NOT_EXISTS = "会话不存在";

	//问题不存在
	public static final String GIVEUP_QUESTION_NOT_EXISTS = "该问题不存在";

	//问题已经放弃
	public static final String GIVEUP_QUESTION_ALREADY_GIVEUP = "答疑已放弃";

	//问题已经结束，并且已评价
	public static final String GIVEUP_QUESTION_ALREADY_END_AND_REMARK = "答疑已完成，并已被评价";

	//问题已经被放弃，且重新提交
	public static final String GIVEUP_QUESTION_ALREADY_END_AND_REQUESTION = "答疑已被放弃，并被重新提问了";

	//问题被系统强制结束
	public static final String GIVEUP_QUESTION_END = "答疑已被系统强制结束";

	/**
	 * Like DEAL_QUESTION_FAIL, this reports that the state after the failure is unknown, here the
	 * state of the answer session.
	 */
	public static final String GIVEUP_QUESTION_FAIL = "放弃答疑失败，答疑会话状态未知";

	//问题已被别的老师抢占
	public static final String GIVEUP_QUESTION_FORCE_END = "该问题已被别的老师抢答，带你去看看别的问题";

	//结束答疑失败，会话未知状态
	public static final String END_SESSION_FAIL = "结束答疑失败，会话未知状态";

	//结束答疑失败，答疑会话不存在错误
	public static final String END_SESSION_NOT_EXISTS = "结束答疑失败，会话不存在错误";

	//结束答疑失败，问题不存在错误
	public static final String END_SESSION_QUESTION_NOT_EXISTS = "结束答疑失败，问题不存在错误";

	//结束答疑失败，该答疑已被完成
	public static final String END_SESSION_ALREADY_FINISH = "结束答疑失败，该答疑已被完成";

	//结束答疑失败，该答疑已回答者被放弃答疑
	public static final String END_SESSION_GIVE_UP = "结束答疑失败，该答疑已回答者被放弃答疑";

	//结束答疑失败，该答疑已被系统强制结束
	public static final String END_SESSION_FORCE_END = "结束答疑失败，该答疑已被系统强制结束";

	//结束答疑失败，该答疑已被完成并评价
	public static final String END_SESSION_ALREADY_FINISH_AND_MARK = "结束答疑失败，该答疑已被完成并评价";

	/**
	 * Ending fails because the session was given up and the question resubmitted.
	 */
	public static final String END_SESSION_ALREADY_FINISH_AND_REQUESTION = "结束答疑失败，该答疑已被放弃并被重新提交";

	public static final String CANCEL_QUESTION_CANCLE = "删除问题失败，已经被取消";

	public static final String CANCEL_QUESTION_ANSWERING = "删除问题失败，已经被抢答";

	public static final String CANCEL_QUESTION_IGNORE = "删除问题失败，已经被忽略";

	/**
	 * Cancelling fails and the question's state is unknown.
	 */
	public static final String CANCEL_QUESTION_TYPE_FAIL = "删除问题失败，状态不详";

	public static final String MARK_SESSION_NOT_EXIST = "评价的答疑会话不存在";

	public static final String MARK_SESSION_ACCOUNT_NOT_FOUND = "回答者用户信息不存在";

	public static final String MARK_SESSION_ALREADY_COMMENT = "该答疑会话已经评价过，不能再评价";

	public static final String RE_QUESTION_NOT_EXISTS = "问题不存在";

	public static final String RE_QUESTION_FAIL = "重新提交问题失败";

	/**
	 * Resubmitting fails because the balance is insufficient.
	 */
	public static final String RE_QUESTION_BALANCE_NOT_ENOUGH = "余额不足";
}
