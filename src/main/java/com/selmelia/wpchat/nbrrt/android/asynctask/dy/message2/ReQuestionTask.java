/*
 * Asks the server, over the socket message channel, to resend a question and waits for its reply.
 * The request carries a newly created id. A reply of type 1 is success. Any other type fails and
 * is returned as data. A null reply, a reply of the wrong class, a timeout and other exceptions
 * each yield their own failure message.
 */
package com.selmelia.wpchat.nbrrt.android.asynctask.dy.message2;

import android.content.Context;

import com.selmelia.base.wpcf.util.UUIDUtils;
import com.selmelia.wpchat.nbrrt.android.asynctask.MAbstractTask;
import com.selmelia.wpchat.nbrrt.android.socket.MsgSendUtils;
import com.selmelia.wpchat.nbrrt.android.util.LogUtils;

import java.util.concurrent.TimeoutException;

import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.wpdy2.FromStudentReQuestionMessage;
import net.quatenex.weixinserver.message.wpdy2.resp.FromStudentReQuestionRespMessage;

/**
 * 重发问答问题
 * 
 */
public class ReQuestionTask extends MAbstractTask<Integer> {

    public ReQuestionTask(Context context) {
        super(context);
    }

    @Override
    protected com.selmelia.andframe.bigapple.asynctask.helper.Result<Integer> onHttpRequest(Object... params) {
        // Expects params[0] to be the question id as a String; a wrong type throws
        // ClassCastException, which becomes "请求异常".
        String questionId = (String) params[0];

        try {
            AbstractMessage retMessage = MsgSendUtils.sendMessage2WaitResponse(UUIDUtils.createId(), new FromStudentReQuestionMessage(
                    questionId));
            if (retMessage != null) {
                if (retMessage instanceof FromStudentReQuestionRespMessage) {
                    FromStudentReQuestionRespMessage commRetMsg = (FromStudentReQuestionRespMessage) retMessage;
                    // Only type 1 is success, and that Result carries no data.
                    switch (commRetMsg.getType()) {
                        case 1:
                            return new com.selmelia.andframe.bigapple.asynctask.helper.Result<Integer>(true, null);
                        default:
                            // The message is null, and the type code is the only failure detail
                            // given back to the caller.
                            return new com.selmelia.andframe.bigapple.asynctask.helper.Result<Integer>(false, null, commRetMsg.getType());
                    }
                } else {
                    // A reply of an unexpected message class is reported as a malformed reply.
                    return new com.selmelia.andframe.bigapple.asynctask.helper.Result<Integer>(false, "返回消息错误");
                }
            } else {
                // A null reply is reported as a request error.
                return new com.selmelia.andframe.bigapple.asynctask.helper.Result<Integer>(false, "请求错误");
            }
        } catch (TimeoutException e) {
            // The timeout is caught before the general Exception catch so that it keeps its own
            // message.
            LogUtils.error(e);
            return new com.selmelia.andframe.bigapple.asynctask.helper.Result<Integer>(false, "请求超时");
        } catch (Exception e) {
            LogUtils.error(e);
            return new com.selmelia.andframe.bigapple.asynctask.helper.Result<Integer>(false, "请求异常");
        }
    }
}
