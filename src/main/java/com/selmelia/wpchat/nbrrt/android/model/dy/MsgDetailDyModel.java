/*
 * Stores one incoming text message from the system account in the local message table, then
 * broadcasts its message and session ids.
 */
package com.selmelia.wpchat.nbrrt.android.model.dy;

import android.content.Context;
import android.content.Intent;

import com.selmelia.wpchat.nbrrt.android.db.dy.MsgDetailDyDao;
import com.selmelia.wpchat.nbrrt.android.entity.LoginedUser;
import com.selmelia.wpchat.nbrrt.android.entity.dy.MsgDetailDy;

import java.util.Date;

import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;

/**
 * 家校信消息(接收消息专用)
 * 
 * 
 */
public abstract class MsgDetailDyModel {

    /**
     * 添加接收从系统号过来的文本消息到DY
     * 
     * @param context
     * @param sessionId
     * @param loginedUser
     * @param message
     * @param messageId
     */
    public static void addMsgDetailDyFromSysToMe(Context context, String sessionId,
            LoginedUser loginedUser, String message, String messageId) {
        MsgDetailDyDao msgDetailDyDao = new MsgDetailDyDao();
        // Addressed to the logged-in user as a user-type text message and stamped with the current
        // time; the remaining flags and counts go to the entity as written.
        MsgDetailDy msgDetailDy4TextToMe = new MsgDetailDy(messageId, sessionId,
                loginedUser.getAccountId(), "00000000000000000000000000000000",
                ToType.USER.getValue(), loginedUser.getAccountId(), false,
                MsgType.TEXT.getValue(), message, new Date(), false, true, 0);

        msgDetailDyDao.addDetailDys(msgDetailDy4TextToMe);

        // 发广播
        Intent intent = new Intent("action.new.weixin.message.dy");
        intent.putExtra("msg.id", messageId);
        intent.putExtra("session.id", sessionId);
        // Sent only after the insert, so a receiver that looks up msg.id finds the row already
        // stored.
        context.sendBroadcast(intent);
    }

}
