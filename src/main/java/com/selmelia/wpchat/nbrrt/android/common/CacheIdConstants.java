/*
 * Key strings for cached data; the two names ending in PREKEY are prefixes to which an account is
 * added, which gives one cache entry per account.
 */
package com.selmelia.wpchat.nbrrt.android.common;

public abstract class CacheIdConstants {

	//通讯录中，账号对应的手机号码
	public static final String ADDR_PHONE = "addr.phone";

	public static final String SUBJECT_ACCOUNT = "subject.account";

	public static final String STUDENT_PHASE = "student.phase"; // 学生购买学段

	public static final String STUDENT_PHASES = "student.phases"; // 学生的所有购买学段

	public static final String DY_TEAXHER_EXT_PREKEY = "dy.teacher.ext"; //保存某个账号(某个老师)对应的扩展信息

	//给老师看的备注
	public static final String DY_TEAXHER_EXT_REMARK = "dy.teacher.remark";

	public static final String PROFILE_ACCOUNT_PREKEY="profile.account";//某个账号的信息，占位符为帐号
}
