/*
 * Declares only the two type values, a constructor that passes type and text to the inherited
 * adapter, and its command code; everything else comes from the parent.
 */
package net.quatenex.weixinserver.message.wpdy2;

import net.quatenex.weixinserver.message.common.offline.TextOfflineTypeMessageAdapter;

/**
 * 创建会话通知
 */
public class ToClientCreateSessionMessage extends TextOfflineTypeMessageAdapter {
	
	/**
	 * 老师
	 */
	public static final int TYPE_TEACHER = 1;
	/**
	 * 学生
	 */
	public static final int TYPE_STUDENT = 2;
	
	public ToClientCreateSessionMessage() {
		super();
	}

	public ToClientCreateSessionMessage(int type, String message) {
		super(type, message);
	}

	public int getCommand() {
		return 16409;
	}
}
