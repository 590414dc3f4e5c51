/*
 * Wraps chat-message storage in one shared instance. Each method creates a new
 * MsgDetailDaoAdapter, forwards its arguments unchanged, and returns the DAO's list for reads. No
 * id is checked here, so null or empty values reach the DAO as given.
 */
package com.selmelia.wpchat.nbrrt.android.model.weixin;

import android.content.Context;

import com.selmelia.wpchat.nbrrt.android.db.MsgDetailDaoAdapter;
import com.selmelia.wpchat.nbrrt.android.entity.MsgDetail;

import java.util.List;

public class MsgDetailModel {

    private static final MsgDetailModel instance = new MsgDetailModel();
    private Context context;

    private MsgDetailModel() {

    }

    /**
     * The context is replaced whenever a different one is passed, so the object holds the last
     * caller's context.
     */
    public static MsgDetailModel instance(Context context) {
        if (MsgDetailModel.instance.context != context) {
            MsgDetailModel.instance.context = context;
        }
        return MsgDetailModel.instance;
    }

    /**
     * 获取聊天记录
     *
     * @param myAccountId
     * @param chatType
     * @param chatAccountId
     */
    public List<MsgDetail> getMsgDetails(String myAccountId, int chatType, String chatAccountId) {
        MsgDetailDaoAdapter msgDetailDaoAdapter = new MsgDetailDaoAdapter();
        return msgDetailDaoAdapter.getMsgDetails(myAccountId, chatType, chatAccountId);
    }

    /**
     * 清空某人的聊天记录
     *
     * @param accountId
     * @param msgType
     * @param toId
     */
    public void removeMsgsByToIdAndAccountId(final String accountId, final int msgType, final String toId) {
        // Deletes the messages of one conversation, selected by the owner account, the message
        // type and the partner id together.
        MsgDetailDaoAdapter msgDetailDaoAdapter = new MsgDetailDaoAdapter();
        msgDetailDaoAdapter.removeMsgsByToIdAndAccountId(accountId, msgType, toId);
    }

    /**
     * 清空所有的聊天记录
     *
     * @param accountId
     */
    public void removeAllMsgDetailByAccountId(String accountId) {
        MsgDetailDaoAdapter msgDetailDaoAdapter = new MsgDetailDaoAdapter();
        msgDetailDaoAdapter.removeAllMsgDetailByAccountId(accountId);
    }

    /**
     * 根据要接收人ID获取聊天记录
     *
     * @param toId
     * @return
     */
    public List<MsgDetail> getMsgDetailsByAccountId(String toId) {
        // Unlike getMsgDetails, this lookup uses only the single id, with no owner account or chat
        // type to narrow it.
        MsgDetailDaoAdapter msgDetailDaoAdapter = new MsgDetailDaoAdapter();
        return msgDetailDaoAdapter.getMsgDetailsByAccountId(toId);
    }

}
