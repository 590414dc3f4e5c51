/*
 * Single shared instance exposed as NULL, with command 0 and an empty body. valueOf ignores its
 * input and returns the same object, so no second instance is ever created.
 */
package com.selmelia.wpchat.nbrrt.android.socket;

import net.quatenex.weixinserver.message.common.AbstractMessage;

/**
 * 空消息: the value MsgClient stores for a request still waiting for its reply, since a
 * ConcurrentHashMap can't hold null. Compared by identity only; never sent.
 */
public final class NullMessage extends AbstractMessage {

    public static final AbstractMessage NULL = new NullMessage();

    private NullMessage() {
    }

    @Override
    public int getCommand() {
        return 0;
    }

    @Override
    public byte[] getBytes() {
        return new byte[0];
    }

    @Override
    public AbstractMessage valueOf(byte[] body) {
        return this;
    }
}
