/*
 * Sends a star rating for a session over the socket message channel and waits for the matching
 * reply, giving each request a freshly created id. A reply of type 1 means success. Any other type
 * fails, and that type is returned as the result data so the caller can react to the specific
 * code. A null reply, a reply of the wrong class, a timeout and any other exception each map to
 * their own failure message.
 */
package com.selmelia.wpchat.nbrrt.android.asynctask.dy.message2;

import android.content.Context;

import com.selmelia.base.wpcf.util.UUIDUtils;
import com.selmelia.wpchat.nbrrt.android.asynctask.MAbstractTask;
import com.selmelia.wpchat.nbrrt.android.socket.MsgSendUtils;
import com.selmelia.wpchat.nbrrt.android.util.LogUtils;

import java.util.concurrent.TimeoutException;

import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.wpdy2.FromStudentMarkSessionMessage;
import net.quatenex.weixinserver.message.wpdy2.resp.FromStudentMarkSessionRespMessage;

/**
 * 评价答疑(评星)
 * 
 */
public class MarkSessionTask extends MAbstractTask<Integer> {

    public MarkSessionTask(Context context) {
        super(context);
    }

    @Override
    protected com.selmelia.andframe.bigapple.asynctask.helper.Result<Integer> onHttpRequest(Object... params) {
        // Expects the session id, the star level as an Integer and the target account id, in that
        // order; the star level is unboxed, so a null there throws and is reported as "请求异常".
        String sessionId = (String) params[0];
        int starLevel = (Integer) params[1];
        String toAccountId = (String) params[2];

        try {
            // A new id is created for each call, so repeated ratings are sent as distinct
            // requests.
            AbstractMessage retMessage = MsgSendUtils
                    .sendMessage2WaitResponse(UUIDUtils.createId(), new FromStudentMarkSessionMessage(sessionId, starLevel, toAccountId));
            if (retMessage != null) {
                if (retMessage instanceof FromStudentMarkSessionRespMessage) {
                    FromStudentMarkSessionRespMessage commRetMsg = (FromStudentMarkSessionRespMessage) retMessage;
                    // Only type 1 counts as success; the success Result carries no data.
                    switch (commRetMsg.getType()) {
                        case 1:
                            return new com.selmelia.andframe.bigapple.asynctask.helper.Result<Integer>(true, null);
                        default:
                            // The failure message is null here, so the caller has to interpret the
                            // returned type code itself.
                            return new com.selmelia.andframe.bigapple.asynctask.helper.Result<Integer>(false, null, commRetMsg.getType());
                    }
                } else {
                    // Any other message class is treated as a malformed reply.
                    return new com.selmelia.andframe.bigapple.asynctask.helper.Result<Integer>(false, "返回消息错误");
                }
            } else {
                // A null reply is reported as a request error.
                return new com.selmelia.andframe.bigapple.asynctask.helper.Result<Integer>(false, "请求错误");
            }
        } catch (TimeoutException e) {
            // The timeout has its own message, and this catch must stay before the general
            // Exception catch to be reached.
            LogUtils.error(e);
            return new com.selmelia.andframe.bigapple.asynctask.helper.Result<Integer>(false, "请求超时");
        } catch (Exception e) {
            LogUtils.error(e);
            return new com.selmelia.andframe.bigapple.asynctask.helper.Result<Integer>(false, "请求异常");
        }
    }
}
