/*
 * Ends a conversation session over the message socket. onHttpRequest takes a session id and a
 * recipient id, sends one end-session message under a fresh message id, and turns the reply into a
 * Result<Integer>. Only a reply of the expected response class with type code 1 counts as success.
 * A null reply, a reply of another class, a timeout or any other exception each give a failure
 * with a fixed message.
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
import net.quatenex.weixinserver.message.wpdy2.FromStudentEndSessionMessage;
import net.quatenex.weixinserver.message.wpdy2.resp.FromStudentEndSessionRespMessage;

public class EndSessionTask extends MAbstractTask<Integer>{

    public EndSessionTask(Context context){
        super(context);
    }

    @Override
    protected Result<Integer> onHttpRequest(Object... params){
        // params must hold at least two Strings in this order. A short array or a wrong type
        // throws here, outside the try, so the exception reaches the caller rather than becoming a
        // failed Result.
        String sessionId = (String)params[0];//会话唯一id
        String toAccountId = (String)params[1];//接收者id
        String messageId = UUIDUtils.createId();

        Result<Integer> result;
        try{
            AbstractMessage message = MsgSendUtils.sendMessage2WaitResponse(messageId, new FromStudentEndSessionMessage(sessionId, toAccountId));
            if(message != null){
                if(message instanceof FromStudentEndSessionRespMessage){
                    FromStudentEndSessionRespMessage retMessage = (FromStudentEndSessionRespMessage)message;
                    switch(retMessage.getType()){
                        case 1:
                            result = new Result<Integer>(true, null);
                            break;
                        default:
                            // Any code other than 1, for example 2, becomes a failure with a null
                            // message and that code as the third argument.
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
