/*
 * Sends a delete-friend message over the socket and waits for the server's reply, turning it into
 * a Result with a success flag and a user-facing message. The caller passes the friend's account
 * id as the only parameter, and each send uses a fresh id from UUIDUtils.createId(). Timeouts and
 * any other exception are logged and mapped to their own failure messages instead of being thrown
 * to the caller.
 */
package com.selmelia.wpchat.nbrrt.android.asynctask.friend;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.base.wpcf.util.UUIDUtils;
import com.selmelia.wpchat.nbrrt.android.asynctask.MAbstractTask;
import com.selmelia.wpchat.nbrrt.android.socket.MsgSendUtils;
import com.selmelia.wpchat.nbrrt.android.util.LogUtils;

import java.util.concurrent.TimeoutException;

import net.quatenex.weixinserver.message.FromClientDeleteFriendMessage;
import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.resp.FromClientDeleteFriendRespMessage;

/**
 * 删除好友请求
 * 
 */
public class DeleteFriendTask extends MAbstractTask<Object> {

    public DeleteFriendTask(Context context) {
        super(context);
    }

    @Override
    protected Result<Object> onHttpRequest(Object... params) {
        Result<Object> result = null;

        // params[0] must be a String; a missing or wrong-typed argument throws here, before the
        // try, so it never becomes a failure Result.
        String friendAccountId = (String) params[0];
        try {
            FromClientDeleteFriendMessage message = new FromClientDeleteFriendMessage(
                    friendAccountId);
            AbstractMessage response = MsgSendUtils.sendMessage2WaitResponse(
                    UUIDUtils.createId(), message);
            // Any other reply type fails this check and is reported as a wrong-response failure,
            // including a null reply, because instanceof is false for null.
            if (response instanceof FromClientDeleteFriendRespMessage) {
                FromClientDeleteFriendRespMessage retMessage = (FromClientDeleteFriendRespMessage) response;
                // 1 表示删除好友成功，其余为失败
                if (1 == retMessage.getType()) {
                    result = new Result<Object>(true, "删除好友成功");
                } else {
                    result = new Result<Object>(false, "删除好友失败");
                }
            } else {
                result = new Result<Object>(false, "响应消息错误");
            }

        } catch (TimeoutException e) {
            // The TimeoutException clause has to come before the general Exception clause; that
            // order is what gives a timeout its own message.
            LogUtils.error(e);
            result = new Result<Object>(false, "消息超时");
        } catch (Exception e) {
            LogUtils.error(e);
            result = new Result<Object>(false, "消息异常");
        }

        return result;
    }

}
