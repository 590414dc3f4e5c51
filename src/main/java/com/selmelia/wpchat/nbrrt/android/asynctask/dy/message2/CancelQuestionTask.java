/*
 * Cancels a student's question by sending its id over the socket and waiting for the server's
 * reply. A reply type of 1 counts as success and carries the server's message. Any other type
 * returns a false Result with no message and the type number as the data string, so the caller can
 * branch on the exact code.
 */
package com.selmelia.wpchat.nbrrt.android.asynctask.dy.message2;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.base.wpcf.util.UUIDUtils;
import com.selmelia.wpchat.nbrrt.android.asynctask.MAbstractTask;
import com.selmelia.wpchat.nbrrt.android.socket.MsgSendUtils;
import com.selmelia.wpchat.nbrrt.android.util.LogUtils;

import java.util.concurrent.TimeoutException;

import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.wpdy2.FromStudentCancelQuestionMessage;
import net.quatenex.weixinserver.message.wpdy2.resp.FromStudentCancelQuestionRespMessage;

public class CancelQuestionTask extends MAbstractTask<String> {

    public CancelQuestionTask(Context context) {
        super(context);
    }

    @Override
    protected Result<String> onHttpRequest(Object... params) {
        String questionId = (String) params[0];

        try {
            AbstractMessage message = MsgSendUtils.sendMessage2WaitResponse(UUIDUtils.createId(), new FromStudentCancelQuestionMessage(
                questionId));

            if (message != null) {
                if (message instanceof FromStudentCancelQuestionRespMessage) {
                    FromStudentCancelQuestionRespMessage retMessage = (FromStudentCancelQuestionRespMessage) message;
                    switch (retMessage.getType()) {
                        case 1:
                            return new Result<String>(true, retMessage.getMessage());
                        default:
                            // For example, a reply type of 3 yields success false, a null message
                            // and the data string "3".
                            return new Result<String>(false, null, String.valueOf(retMessage.getType()));
                    }
                } else {
                    // A reply of any other message class is treated as a failure rather than cast.
                    return new Result<String>(false, "返回消息错误");
                }
            } else {
                return new Result<String>(false, "请求错误");
            }
        } catch (TimeoutException e) {
            LogUtils.error(e);
            return new Result<String>(false, "请求超时");
        } catch (Exception e) {
            LogUtils.error(e);
            return new Result<String>(false, "请求异常");
        }
    }
}
