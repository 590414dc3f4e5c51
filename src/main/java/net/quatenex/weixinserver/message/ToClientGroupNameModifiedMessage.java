/*
 * Reuses the body fields and encoding of GroupNameModifyMessage and overrides only getCommand, so
 * the registry maps this class's own command to it.
 */
package net.quatenex.weixinserver.message;

/**
 * 通知群成员群名称已修改，消息体与GroupNameModifyMessage相同
 */
public class ToClientGroupNameModifiedMessage extends GroupNameModifyMessage {

	public ToClientGroupNameModifiedMessage() {
		super();
	}

	public ToClientGroupNameModifiedMessage(String groupId, String groupName) {
		super(groupId, groupName);
	}

	@Override
	public int getCommand() {
		return COMMAND;
	}

	public static final int COMMAND = 0x4043;
}
