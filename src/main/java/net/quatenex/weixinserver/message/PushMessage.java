/*
 * Server push message whose body encoding comes from AbstractTypeMessage; this class only supplies
 * its command number.
 */
package net.quatenex.weixinserver.message;

import net.quatenex.weixinserver.message.common.AbstractTypeMessage;

/**
 * 服务端推送，type为1(新好友)或2(信息动态)，message为JSON；客户端不应答
 */
public class PushMessage extends AbstractTypeMessage {

	public PushMessage() {
		super();
	}

	public PushMessage(int type, String message) {
		super(type, message);
	}

	public int getCommand() {
		return COMMAND;
	}

	public static final int COMMAND = 0x1400;
}
