/*
 * Gives up on a question session over the message socket. onHttpRequest sends one give-up message
 * built from a session id and a recipient id, under a freshly created message id, and maps the
 * reply to a Result<Integer>. Success needs a reply of the matching response class with type code
 * 1. Other codes, null replies, replies of another class, timeouts and any other exceptions all
 * become failures.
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
import net.quatenex.weixinserver.message.wpdy2.FromTeacherGiveUpQuestionMessage;
import net.quatenex.weixinserver.message.wpdy2.resp.FromTeacherGiveUpQuestionRespMessage;

public class GiveUpTask extends MAbstractTask<Integer>{

    public GiveUpTask(Context context){
        super(context);
    }

    @Override
    protected Result<Integer> onHttpRequest(Object... params){
        // Both casts run before the try, so missing or mistyped params propagate to the caller as
        // exceptions instead of a failed Result.
        String sessionId = (String)params[0];//会话唯一id
        String toAccountId = (String)params[1];//接收者id
        String messageId = UUIDUtils.createId();

        Result<Integer> result;
        try{
            AbstractMessage message = MsgSendUtils.sendMessage2WaitResponse(messageId, new FromTeacherGiveUpQuestionMessage(sessionId, toAccountId));
            if(message != null){
                if(message instanceof FromTeacherGiveUpQuestionRespMessage){
                    FromTeacherGiveUpQuestionRespMessage retMessage = (FromTeacherGiveUpQuestionRespMessage)message;
                    switch(retMessage.getType()){
                        case 1:
                            result = new Result<Integer>(true, null);
                            break;
                        default:
                            // A non-1 code such as 2 fails with a null message and carries the
                            // code itself as the third argument.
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
