/*
 * Action strings for broadcasts about new messages, friend changes, question and session events,
 * balance or credit changes, group renames and being kicked offline. A sender and its receivers
 * match only when they use the same string, so a value must stay the same on both sides.
 */
package com.selmelia.wpchat.nbrrt.android.common;

public abstract class ReceiverConstants {

	public static final String ACTION_NEW_WEIXIN_MESSAGE = "action.new.weixin.message";
	/**
	 * The .dy variant is a separate action from ACTION_NEW_WEIXIN_MESSAGE; a receiver registered
	 * for one does not get the other.
	 */
	public static final String ACTION_NEW_WEIXIN_MESSAGE_DY = "action.new.weixin.message.dy";
	public static final String DOODLE_IMAGE = "doodle.image"; // 涂鸦返回

	/**
	 * The three address actions differ only in new, delete and request, and each must be listed in
	 * a receiver's filter for that receiver to get it.
	 */
	public static final String ACTION_NEW_FRIEND_CHANGE_ADDRESS = "action.new.friend.change.address";
	public static final String ACTION_DELETE_FRIEND_CHANGE_ADDRESS = "action.delete.friend.change.address";
	public static final String ACTION_NEW_FRIEND_REQUEST_ADDRESS = "action.new.friend.request.address";

	//收到新的学生答疑问题
	public static final String TO_TEACHER_HAS_STUDENT_QUESTION = "to.teacher.has.student.question";

	//给个广播刷新一下答疑大厅页面，去掉该答疑会话（老师完成，放弃，系统强制结束会话，学生放弃，学生重新提交）
	public static final String TO_BROADCAST_REFRESH_DYSESSION = "to.broadcast.refresh.dysession";

	//老师收到学生给的评价
	public static final String TO_TEACHER_THE_STUDENT_MARK_SESSION = "to.teacher.the.student.mark.session";

	//学生收到老师放弃答疑的通知
	public static final String TO_STUDENT_THE_TEACHER_GIVEUP_SESSION = "to.student.the.teacher.giveup.session";

	//老师收到学生已完成会话
	public static final String TO_TEACHER_THE_STUDENT_FINISH_SESSION = "to.teacher.the.student.finish.session";

	//问题抢占成功后，给学生的提示
	public static final String TO_STUDENT_CREATE_DYSESSION = "to.student.create.dysession";
	//问题抢占成功后，给老师的提示
	public static final String TO_TEACHER_CREATE_DYSESSION = "to.teacher.create.dysession";

	//系统强制结束答疑通知回答者（抢答不成功被系统强制结束）
	public static final String TO_CLIENT_SYS_FORCEEND_SESSION = "to.client.sys.forceend.session";

	//给老师离开广播，通知老师当前所答会话被系统离线
	public static final String NOTICE_TO_TEACHER_OFFLINR = "notice.to.teacher.offline";

	//打印盒子通知老师或学生余额变动
	public static final String NOTICE_TO_MODIFYBALANCE = "notice.to.modifybalance";

	//打印盒子通知学生或老师信芽变动
	public static final String NOTICE_TO_MODIFYCREDIT = "notice.to.modifycredit";

	// 消息中心 修改群的名字，群主广播给群成员刷新UI
	public static final String NOTICE_TO_GROUP_MEMBER_MODIFY_GROUP_NAME = "notice.to.group.member.modify.group.name";

	// 用户被踢下线
	public static final String NOTICE_TO_KICKEDOUTBYSERVER = "notice.to.kickedoutbyserver";

	// web邀请用户入群的通知
	public static final String NOTICE_INVITE_IS_SUCCESS = "notice.invite.is.success";
}
