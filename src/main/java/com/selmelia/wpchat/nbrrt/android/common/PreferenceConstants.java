/*
 * Key strings for saved settings and login state; stored values are found only by these exact
 * strings, so renaming one leaves earlier saved values unread.
 */
package com.selmelia.wpchat.nbrrt.android.common;

public abstract class PreferenceConstants {

	/**
	 * Evaluates to "wpchat.secondaryVersionCode"; it is built from Constants.TAG, so changing TAG
	 * changes this key too.
	 */
	public static final String SECONDARY_VERSION_CODE = Constants.TAG + ".secondaryVersionCode";

	public static final String NEW_MSG_SOUND = "new_msg_sound";
	public static final String NEW_MSG_SHAKE = "new_msg_shake";
	/**
	 * Compile-time concatenation that gives "cache_clean".
	 */
	public static final String CACHE_CLEAN = "cache_"
			+ "" + "clean";

	public static final String ADDR_MATCH_STATE = "addr.match.state"; //false null 未上传通讯录 outTime 上传通讯录超时

	/**
	 * Account id and user info of the last login are kept under separate keys.
	 */
	public static final String LAST_LOGIN_ACCOUNT_ID = "last.login.account.id";
	public static final String LAST_LOGIN_USER_INFO = "last.login.user.info";
	//用户当前是否为在答小号   available  unavailable
	public static final String DY_STATE = "dy_state";

	//是否缓存了联系人列表
	public static final String IS_CACHE_ADDR = "is.cache.addr";

	public static final String IS_ALREADY_UPLOAD_ADDR = "is.already.upload.addr"; // 是否已经上传通讯录

	public static final String LAST_SIGN_IN_DATE = "last.sign.in.date"; // 上次登入日期

	public static final String FIRST_LOGIN_IN = "first.login.in"; // 是否首次登入

	public static final String IS_SELECTED_SUBJECT = "is.selected.subject"; //是否选择过学科（签到后，或通讯录上传后就选择过学科了）

	public static final String LAST_SELECT_SUBJECTID = "last.select.subjectid"; //用户上次在学科菜单页选择的学科

	public static final String IS_FIRST_TO_LOADQASESSION = "is.first.to.loadqasession"; //是否首次加载答疑会话列表
	public static final String IS_FIRST_LOAD_NEW_QUESTION = "is.first.load.new.question"; //是否首次加载自己的新问题列表

	//获取选择科目的问题类型id，查看问题类型顺序，比如人教版数学六年级上册，点击年级课本目录后，获取本次选择的问题类型id
	public static final String GET_QUESTION_TYPEID = "get.question.typeid";
	//完整的问题类型名称 如人教版_一年级_上_lesson1
	public static final String GET_QUESTION_TYPENAME = "get.question.typename";
}
