/*
 * Adds nothing to AbstractMessage; each subclass writes its own command, getBytes and valueOf.
 */
package net.quatenex.weixinserver.message.common.offline;

import net.quatenex.weixinserver.message.common.AbstractMessage;

/**
 * 推送给客户端、对方不在线时留待再发的消息；子类给出命令字和编解码
 */
public abstract class TextOfflineMessageAdapter extends AbstractMessage {

	public TextOfflineMessageAdapter() {
		super();
	}
}
