/*
 * Asks the server, over the socket message channel, to refresh a question and waits for the reply,
 * with a newly created request id. Unlike the rating and resend tasks, a reply type other than 1
 * gives a fixed failure message rather than returning the code, and success carries no data. A
 * null reply, a reply of the wrong class, a timeout and other exceptions each map to their own
 * message.
 */
package com.selmelia.wpchat.nbrrt.android.asynctask.dy.message2;

import android.content.Context;

import com.selmelia.base.wpcf.util.UUIDUtils;
import com.selmelia.wpchat.nbrrt.android.asynctask.MAbstractTask;
import com.selmelia.wpchat.nbrrt.android.socket.MsgSendUtils;
import com.selmelia.wpchat.nbrrt.android.util.LogUtils;

import java.util.concurrent.TimeoutException;

import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.wpdy2.FromStudentRefreshQuestionMessage;
import net.quatenex.weixinserver.message.wpdy2.resp.FromStudentRefreshQuestionRespMessage;

/**
 * 刷新问题
 */
public class RefreshQuestionTask extends MAbstractTask<Object> {

    public RefreshQuestionTask(Context context) {
        super(context);
    }

    @Override
    protected com.selmelia.andframe.bigapple.asynctask.helper.Result<Object> onHttpRequest(Object... params) {
        // Expects params[0] to be the question id as a String; a wrong type throws
        // ClassCastException, which becomes "请求异常".
        String questionId = (String) params[0];

        try {
            AbstractMessage retMessage = MsgSendUtils.sendMessage2WaitResponse(UUIDUtils.createId(), new FromStudentRefreshQuestionMessage(
                    questionId));
            if (retMessage != null) {
                if (retMessage instanceof FromStudentRefreshQuestionRespMessage) {
                    FromStudentRefreshQuestionRespMessage commRetMsg = (FromStudentRefreshQuestionRespMessage) retMessage;
                    // Type 1 is success; every other value collapses into the same fixed failure
                    // message.
                    switch (commRetMsg.getType()) {
                        case 1:
                            return new com.selmelia.andframe.bigapple.asynctask.helper.Result<Object>(true, null);
                        default:
                            // The server's type code is dropped here, so callers see only
                            // "刷新问题失败".
                            return new com.selmelia.andframe.bigapple.asynctask.helper.Result<Object>(false, "刷新问题失败");
                    }
                } else {
                    // A reply of an unexpected message class is reported as a malformed reply.
                    return new com.selmelia.andframe.bigapple.asynctask.helper.Result<Object>(false, "返回消息错误");
                }
            } else {
                // A null reply is reported as a request error.
                return new com.selmelia.andframe.bigapple.asynctask.helper.Result<Object>(false, "请求错误");
            }
        } catch (TimeoutException e) {
            // The timeout is caught ahead of the general Exception catch so it keeps its own
            // message.
            LogUtils.error(e);
            return new com.selmelia.andframe.bigapple.asynctask.helper.Result<Object>(false, "请求超时");
        } catch (Exception e) {
            LogUtils.error(e);
            return new com.selmelia.andframe.bigapple.asynctask.helper.Result<Object>(false, "请求异常");
        }
    }
}
