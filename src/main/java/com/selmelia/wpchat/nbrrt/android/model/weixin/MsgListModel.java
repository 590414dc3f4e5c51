/*
 * Handles the stored message list of an account through one shared object. Every method opens a
 * new MsgListDaoAdapter and forwards its arguments without checking them here.
 */
package com.selmelia.wpchat.nbrrt.android.model.weixin;

import android.content.Context;

import com.selmelia.wpchat.nbrrt.android.db.MsgListDaoAdapter;
import com.selmelia.wpchat.nbrrt.android.entity.msglist.MsgList;

import java.util.List;

public class MsgListModel {

    private static final MsgListModel instance = new MsgListModel();
    private Context context;

    private MsgListModel() {

    }

    public static MsgListModel instance(Context context) {
        // The held context is reassigned only when the caller passes a different one, and the same
        // instance is always returned.
        if (MsgListModel.instance.context != context) {
            MsgListModel.instance.context = context;
        }
        return MsgListModel.instance;
    }

    /**
     * 删除消息列表（如果存在）
     *
     * @param toId
     * @param msgType
     * @param accountId
     */
    public void removeMsgListIfExists(final String toId, final int msgType, final String accountId) {
        // The arguments go to the DAO in the order partner id, message type, account id. This
        // differs from the order used by the matching message-detail removal.
        MsgListDaoAdapter msgListDaoAdapter = new MsgListDaoAdapter();
        msgListDaoAdapter.removeMsgListIfExists(toId, msgType, accountId);
    }

    /**
     * 获取消息列表
     *
     * @param accountId
     * @return
     */
    public List<MsgList> getMsgLists(String accountId) {
        MsgListDaoAdapter msgListDaoAdapter = new MsgListDaoAdapter();
        return msgListDaoAdapter.getMsgLists(accountId);
    }

    /**
     * 删除所有消息列表
     *
     * @param accountId
     */
    public void removeAllMsgListByAcccountId(final String accountId) {
        MsgListDaoAdapter msgListDaoAdapter = new MsgListDaoAdapter();
        msgListDaoAdapter.removeAllMsgListByAcccountId(accountId);
    }

}
