/*
 * Notification that declares one type value, passes type and optional text to the inherited
 * adapter, and adds nothing but its command code.
 */
package net.quatenex.weixinserver.message.wpdy2;

import net.quatenex.weixinserver.message.common.offline.TextOfflineTypeMessageAdapter;

/**
 * 是否有新消息通知
 */
public class ToClientMessageExtMessage extends TextOfflineTypeMessageAdapter {

    /**
     * 新消息
     */
    public static final int TYPE_HAS_NEW_MESSAGE = 1;

    public ToClientMessageExtMessage() {
        super();
    }

    /**
     * Type-only constructor, for notices with no text.
     */
    public ToClientMessageExtMessage(int type) {
        super(type);
    }

    public ToClientMessageExtMessage(int type, String message) {
        super(type, message);
    }

    public int getCommand() {
        return 16453;
    }
}
