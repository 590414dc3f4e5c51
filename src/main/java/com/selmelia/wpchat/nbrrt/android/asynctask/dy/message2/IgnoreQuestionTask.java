/*
 * Ignores a question on behalf of a teacher, over the message socket. onHttpRequest sends one
 * ignore message built from a question id and a sender account id, under a new message id, and
 * converts the reply to a Result<Integer>. Only the matching response class with type code 1
 * succeeds. Any other code fails with that code attached, and null replies, replies of the wrong
 * class, timeouts and other exceptions fail with fixed messages.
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
import net.quatenex.weixinserver.message.wpdy2.FromTeacherIgnoreQuestionMessage;
import net.quatenex.weixinserver.message.wpdy2.resp.FromTeacherIgnoreQuestionRespMessage;

/**
 * 忽略问题
 */
public class IgnoreQuestionTask extends MAbstractTask<Integer>{

    public IgnoreQuestionTask(Context context){
        super(context);
    }

    @Override
    protected Result<Integer> onHttpRequest(Object... params){
        // params[0] is the question id and params[1] the account the question came from. Both are
        // cast outside the try, so bad params throw straight to the caller.
        String questionId = (String)params[0];//问题id
        String fromAccountId = (String)params[1];
        String messageId = UUIDUtils.createId();

        Result<Integer> result;
        try{
            AbstractMessage message = MsgSendUtils.sendMessage2WaitResponse(messageId, new FromTeacherIgnoreQuestionMessage(questionId, fromAccountId));
            if(message != null){
                if(message instanceof FromTeacherIgnoreQuestionRespMessage){
                    FromTeacherIgnoreQuestionRespMessage retMessage = (FromTeacherIgnoreQuestionRespMessage)message;
                    switch(retMessage.getType()){
                        case 1:
                            result = new Result<Integer>(true, null);
                            break;
                        default:
                            // Any code other than 1, for example 3, gives a failure with no
                            // message and the raw code as the payload.
                            result = new Result<Integer>(false, null, retMessage.getType());
                            break;
                    }
                }else{
                    result = new Result<Integer>(false, "返回消息错误");
                }
            }else{
                result = new Result<Integer>(false, "请求错误");
            }
        }catch(TimeoutException e){
            LogUtils.error(e);
            result = new Result<Integer>(false, "请求超时");
        }catch(Exception e){
            LogUtils.error(e);
            result = new Result<Integer>(false, "请求异常");
        }
        return result;
    }
}
