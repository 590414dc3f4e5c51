/*
 * Sends the user's answer to a friend request as a one-way socket message and reports success at
 * once, without waiting for any reply from the server.
 */
package com.selmelia.wpchat.nbrrt.android.asynctask.friend;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.base.wpcf.util.UUIDUtils;
import com.selmelia.wpchat.nbrrt.android.asynctask.MAbstractTask;
import com.selmelia.wpchat.nbrrt.android.socket.MsgClient;

import net.quatenex.weixinserver.message.FromHandleFriendRequestMessage;

/**
 * 处理好友请求
 * 
 */
public class HandleFriendRequestTask extends MAbstractTask<Object> {

    public HandleFriendRequestTask(Context context) {
        super(context);
    }

    @Override
    protected Result<Object> onHttpRequest(Object... params) {
        String friendAccountId = (String) params[0];
        // params[1] is unboxed from an Integer, so a null or non-Integer value throws here, and
        // nothing in this method catches it.
        int type = (Integer) params[1];

        FromHandleFriendRequestMessage message = new FromHandleFriendRequestMessage(
                type, friendAccountId);

        MsgClient.getInstance().sendMessage(UUIDUtils.createId(), message);

        // Success only means sendMessage returned; it says nothing about whether the server
        // accepted the answer.
        Result<Object> result = new Result<Object>(true, null);

        return result;
    }

}
