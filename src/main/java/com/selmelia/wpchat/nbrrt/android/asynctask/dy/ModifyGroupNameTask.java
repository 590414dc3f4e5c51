/*
 * Renames a chat group over the socket connection and waits for the server's reply. onHttpRequest
 * expects the group id and the new name as its first two parameters. It sends a
 * GroupNameModifyMessage under a freshly created id and maps the reply into a Result.
 */
package com.selmelia.wpchat.nbrrt.android.asynctask.dy;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.base.wpcf.util.UUIDUtils;
import com.selmelia.wpchat.nbrrt.android.asynctask.MAbstractTask;
import com.selmelia.wpchat.nbrrt.android.socket.MsgSendUtils;
import com.selmelia.wpchat.nbrrt.android.util.LogUtils;

import java.util.concurrent.TimeoutException;

import net.quatenex.weixinserver.message.GroupNameModifyMessage;
import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.resp.GroupNameModifyRespMessage;

public class ModifyGroupNameTask extends MAbstractTask<Object>{

    public ModifyGroupNameTask(Context context) {
        super(context);
    }

    @Override
    protected Result<Object> onHttpRequest(Object... params) {
        String groupId = (String) params[0];
        String groupName = (String) params[1];

        try {
            // sendMessage2WaitResponse returns the reply or throws a TimeoutException, which the
            // catch below handles; the new id is passed with the request.
            AbstractMessage message = MsgSendUtils.sendMessage2WaitResponse(UUIDUtils.createId(), new GroupNameModifyMessage(groupId,
                groupName));

            if (message != null) {
                if (message instanceof GroupNameModifyRespMessage) {
                    GroupNameModifyRespMessage retMessage = (GroupNameModifyRespMessage) message;
                    // The server's message text is returned whether or not the type equals
                    // TYPE_SUCCESS, so the caller can show it either way.
                    return new Result<Object>(GroupNameModifyRespMessage.TYPE_SUCCESS == retMessage.getType(), retMessage.getMessage());
                } else {
                    return new Result<Object>(false, "返回消息错误");
                }
            } else {
                return new Result<Object>(false, "请求错误");
            }
        } catch (TimeoutException e) {
            LogUtils.error(e);
            return new Result<Object>(false, "网络不稳定，请重试");
        } catch (Exception e) {
            LogUtils.error(e);
            return new Result<Object>(false, "请求异常");
        }
    }

}
