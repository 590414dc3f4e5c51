/*
 * Only passes constructor arguments on to AbstractTypeMessage, which does all the encoding and
 * decoding; a concrete subclass must still supply getCommand.
 */
package net.quatenex.weixinserver.message.common.offline;

import net.quatenex.weixinserver.message.common.AbstractTypeMessage;

/**
 * 推送给客户端、对方不在线时留待再发的带类型和文字信息的消息；子类只给出命令字
 */
public abstract class TextOfflineTypeMessageAdapter extends AbstractTypeMessage {

	public TextOfflineTypeMessageAdapter() {
		super();
	}

	public TextOfflineTypeMessageAdapter(int type) {
		super(type);
	}

	public TextOfflineTypeMessageAdapter(int type, String message) {
		super(type, message);
	}
}
