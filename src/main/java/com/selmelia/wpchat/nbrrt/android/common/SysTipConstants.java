/*
 * System tip texts for session events, each paired with a fixed id that has the same name plus an
 * _MSGID suffix. The ids share one prefix and differ only in their trailing number, 1 to 10, each
 * used once, so a new tip needs a number not yet taken.
 */
package com.selmelia.wpchat.nbrrt.android.common;

public abstract class SysTipConstants {

	//强制结束答疑
	public static final String FORCEAND_TIP = "本次答疑已超时，如不满意请投诉电话:400-000-0000。";

	public static final String FORCEAND_TIP_MSGID = "11111111111111111111000000000001";

	//结束答疑提示语
	public static final String END_SESSION_TIP = " 您好，谢谢您的解答。";

	/**
	 * END_SESSION_TIP begins with a space, which is part of the stored text.
	 */
	public static final String END_SESSION_TIP_MSGID = "11111111111111111111000000000005";
	//评价答疑后，答疑下线语
	public static final String MARKED_TIP = "您好！本次答疑获得XXX颗星。";

	/**
	 * MARKED_TIP above holds the literal XXX where the star count goes; nothing in this class
	 * fills it in, and STUDENT_MARKED_TIP uses the same marker.
	 */
	public static final String MARKED_TIP_MSGID = "11111111111111111111000000000006";

	//老师抢占成功，给学生发送提示
	public static final String STUDENT_CREATESESSIONMESSAGE = "您好，正在为你解答中，请耐心等待。";
	public static final String STUDENT_CREATESESSIONMESSAGE_MSGID = "11111111111111111111000000000003";

	//老师抢占成功，给老师发送
	public static final String TEACHER_CREATESESSIONMESSAGE = "您好，成功抢答问题，请解答！";

	public static final String TEACHER_CREATESESSIONMESSAGE_MSGID = "11111111111111111111000000000002";

	//回答者放弃答疑
	public static final String STUDENT_QUESTIONGIVEUPMESSAGE = "抱歉！业务繁忙，你可以重新提问（按钮）。";

	public static final String STUDENT_QUESTIONGIVEUPMESSAGE_MSGID = "11111111111111111111000000000004";

	public static final String TEACHER_QUESTIONGIVEUPMESSAGE = "您好！您已成功放弃本次答疑。";

	public static final String TEACHER_QUESTIONGIVEUPMESSAGE_MSGID = "11111111111111111111000000000007";

	//客户端系统发送给老师学生评分
	public static final String STUDENT_MARKED_TIP = "您好！您对本次答疑的评价为XXX颗星。";
	public static final String STUDENT_MARKED_TIP_MSGID = "11111111111111111111000000000008";

	//答疑完成，答疑下线消息
	public static final String STUDENT_ENDSESSIONMESSAGE = "您好，本次答疑已结束。";
	public static final String STUDENT_ENDSESSIONMESSAGE_MSGID = "11111111111111111111000000000009";

	//问题重新提交的提示消息
	public static final String STUDENT_REQUESTIONMESSAGE = "问题已重新发送，请稍等。";
	public static final String STUDENT_REQUESTIONMESSAGE_MSGID = "11111111111111111111000000000010";

}
