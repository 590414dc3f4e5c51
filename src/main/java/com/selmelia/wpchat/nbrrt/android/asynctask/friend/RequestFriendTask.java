/*
 * Sends an add-friend request carrying the target account id and a remark over the socket, then
 * waits for the server's reply. A reply of the expected type becomes a Result whose flag is true
 * only when its type is 1 and whose message is the server's own text. A null reply, an unexpected
 * reply type, a timeout and any other exception each map to their own fixed failure message.
 */
package com.selmelia.wpchat.nbrrt.android.asynctask.friend;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.base.wpcf.util.UUIDUtils;
import com.selmelia.wpchat.nbrrt.android.asynctask.MAbstractTask;
import com.selmelia.wpchat.nbrrt.android.socket.MsgSendUtils;
import com.selmelia.wpchat.nbrrt.android.util.LogUtils;

import java.util.concurrent.TimeoutException;

import net.quatenex.weixinserver.message.FromRequestFriendMessage;
import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.resp.FromRequestFriendRespMessage;

/**
 * 添加好友请求
 * 
 */
public class RequestFriendTask extends MAbstractTask<Object> {

    public RequestFriendTask(Context context) {
        super(context);
    }

    @Override
    protected Result<Object> onHttpRequest(Object... params) {
        Result<Object> result = null;
        String accountId = (String) params[0];
        // Both parameters are cast before the try. A wrong type throws ClassCastException out of
        // the task instead of giving a failure Result.
        String remark = (String) params[1];
        try {
            FromRequestFriendMessage message = new FromRequestFriendMessage(
                    accountId, remark);
            AbstractMessage response = MsgSendUtils.sendMessage2WaitResponse(
                    UUIDUtils.createId(), message);
            // Null is checked before instanceof so a missing reply gets its own message. Without
            // this check it would fall into the wrong-type branch.
            if (null == response) {
                result = new Result<Object>(false, "请求错误");
            } else if (response instanceof FromRequestFriendRespMessage) {
                FromRequestFriendRespMessage message1 = (FromRequestFriendRespMessage) response;
                // 1 表示请求成功
                result = new Result<Object>(1 == message1
                        .getType(), message1.getMessage());
            } else {
                result = new Result<Object>(false, "返回消息错误");
            }
        } catch (TimeoutException e) {
            // TimeoutException is caught before Exception so that an unstable network gets a retry
            // hint rather than the generic error text.
            LogUtils.error(e);
            result = new Result<Object>(false, "网络不稳定，请重试");
        } catch (Exception e) {
            LogUtils.error(e);
            result = new Result<Object>(false, "请求异常");
        }

        return result;
    }

}
