/*
 * Shared app-wide values: log tags, string flags, file extensions, storage paths, database
 * settings, broadcast actions, notification ids, and recording and sending limits. Every storage
 * path is built from SDCARD, so all of them are fixed when the class is first loaded.
 */
package com.selmelia.wpchat.nbrrt.android.common;

import android.os.Environment;

public class Constants {

	public static final String TAG = "wpchat";

	/**
	 * Evaluates to "wpchat.service", so service log lines share the TAG prefix.
	 */
	public static final String TAG_SERVICE = TAG + ".service";

	/**
	 * These flags are the strings "0" and "1", so they must be compared with equals against string
	 * values, not with ==.
	 */
	public static final String ZERO = "0";
	public static final String OK = "1";

	public static final String TRUE = "true";
	public static final String FALSE = "false";

	public static final String IMAGE_SMALL_POSTFIX = "_small";

	public static final String VOICE_EXT = "amr";
	public static final String IMAGE_EXT = "jpg";
	/**
	 * Read once at class initialisation from Environment.getExternalStorageDirectory(); every path
	 * below starts from it, and each directory path ends in "/" so a file name can be appended
	 * directly.
	 */
	public static final String SDCARD = Environment.getExternalStorageDirectory().getPath();
	public static final String DOWNLOAD_IMAGE_PATH = SDCARD + "/wpchat/downloads/";
	public static final String IMAGE_PATH = SDCARD + "/wpchat/images/";
	public static final String IMAGE_PATH_TEMP = IMAGE_PATH + "temp/";
	/**
	 * Resolves to SDCARD + "/wpchat/images/temp/albumpic.jpg".
	 */
	public static final String IMAGE_PATH_TEMP_ALBUMPIC = IMAGE_PATH_TEMP + "albumpic." + IMAGE_EXT;;
	public static final String UPDATE_APK_PATH = SDCARD + "/wpchat/";

	public static final String IMAGE_PATH_PROFILE = SDCARD + "/wpchat/images/profile/";

	public static final String IMAGE_PATH_QUESTION = SDCARD + "/wpchat/images/question/";

	/**
	 * Uses the same temp directory as IMAGE_PATH_TEMP, giving SDCARD +
	 * "/wpchat/images/temp/curEditPic.jpg".
	 */
	public static final String CUR_EDIT_PIC_PATH = IMAGE_PATH_TEMP + "curEditPic.jpg";

	public static final String APK_NAME = "wpchat-android.apk";

	public static final String VOICE_PATH = SDCARD + "/wpchat/voices/";

	// 涂鸦图片
	public static final String EDIT_PIC = SDCARD + "/wpchat/images/doodle/edit_pic.jpg";
	public static final String EDIT_PIC_TEMP = SDCARD + "/wpchat/images/doodle/edit_pic_temp.jpg";

	public static final String UTF8 = "utf-8";

	public static final String ISO8859_1 = "iso8859-1";

	public static final String COPYRIGHT = "Copyright © 2011-2020 examplesoft.版权所有.";

	public static final String PLATFORM_NBRT = "nbrt_";

	public static final String DATABASE_NAME = "wpcaht";
	public static final int DATABASE_VERSION = 7;

	public static final String BROADCAST = "broadcast_new_msg";
	public static final String NEW_MSG_COUNT = "new_msg_count";
	public static final String ACTION_NEW_FRIENDREQUEST_MESSAGE = "action.new.friendrequest.message";
	//接单切题的消息通知
	public static final String ACTION_TO_CLIENT_INVITE_NOTICE = "action.to.client.invite.notice";

	//系统账号 消息
	public static final String SYS_ACCOUNT = "00000000000000000000000000000000";
	//标记已经同步过好友签名
	public static final String UPDATED_FRIEND_SIGN = "updated.friend.sign";

	// 通知的id
	public static final int NOTIFICATION_ICON_ID = 1314312972;
	/**
	 * The ids are consecutive and distinct; Android replaces a posted notification that reuses an
	 * id, so each kind keeps its own slot.
	 */
	public static final int NOTIFICATION_WEIXIN_ID = 1314312973;
	public static final int NOTIFICATION_MSG_PUSH = 1314312974;
	public static final int NOTIFICATION_OFFLINE = 1314312975;
	//消息推送广播
	public static final String BROADCAST_APP_MSG_PUSH = "broadcast.app.msg.push";

	// 应用的消息，如接单切题，发现老师离线
	public static final String BROADCAST_INFO_NEWS = "broadcast.info.news";

	public static final int RECORD_MAX_TIME = 60000;

	public static final long RECORD_MIN_TIME = 500L;

	/**
	 * 1000 * 10 evaluates to 10000.
	 */
	public static final int MESSAGE_SEND_TIMEOUTS = 1000 * 10;

}
