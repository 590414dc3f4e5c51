/*
 * Keeps the logged-in user's friend list in step with the server. It reads the locally stored
 * friends to get the current friend hash, sends that hash in a query and waits up to 5000 ms for
 * the reply. When the server flags that an update is needed, the local friend table is updated
 * with the returned account ids, and AccountModel is asked to add any of those users it does not
 * have yet. The Result carries only a success flag: any failure, including the wait, is logged and
 * reported as false with no message.
 */
package com.selmelia.wpchat.nbrrt.android.asynctask.friend;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.base.wpcf.util.UUIDUtils;
import com.selmelia.wpchat.nbrrt.android.asynctask.MAbstractTask;
import com.selmelia.wpchat.nbrrt.android.db.FriendDaoAdapter;
import com.selmelia.wpchat.nbrrt.android.entity.LoginedUser;
import com.selmelia.wpchat.nbrrt.android.entity.friend.Friend;
import com.selmelia.wpchat.nbrrt.android.model.user.AccountModel;
import com.selmelia.wpchat.nbrrt.android.socket.MsgClient;
import com.selmelia.wpchat.nbrrt.android.util.ArrayUtils;
import com.selmelia.wpchat.nbrrt.android.util.LogUtils;

import java.util.List;

import net.quatenex.weixinserver.message.FromQueryFriendMessage;
import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.resp.FromQueryFriendRespMessage;

/**
 * 查询好友列表请求
 * 
 */
public class QueryFriendTask extends MAbstractTask<Object> {

    public QueryFriendTask(Context context, boolean isShowProgressDialog) {
        super(context, isShowProgressDialog);
    }

    @Override
    protected Result<Object> onHttpRequest(Object... params) {
        Result<Object> result = null;
        LoginedUser loginedUser = (LoginedUser) params[0];
        try {
            FromQueryFriendMessage sendMessage = new FromQueryFriendMessage();
            sendMessage.setAccountId(loginedUser.getAccountId());

            FriendDaoAdapter friendDaoAdapter = new FriendDaoAdapter();
            List<Friend> friendList = friendDaoAdapter
                    .getFriendListByAccountId(loginedUser.getAccountId());

            // With no locally stored friends, a fixed constant hash is sent. Otherwise only the
            // first stored friend's hash is read and sent.
            if (Validators.isEmpty(friendList)) {
                sendMessage
                        .setFriendHash("00000000000000000000000000000000");
            } else {
                sendMessage.setFriendHash(friendList.get(0).getFriendHash());
            }

            // This waits through MsgClient with an explicit 5000 ms limit. Any exception from the
            // wait lands in the single general catch below.
            AbstractMessage response = MsgClient.getInstance()
                    .sendMessage2WaitResponse(UUIDUtils.createId(),
                            sendMessage, 5000L);
            if (response instanceof FromQueryFriendRespMessage) {
                FromQueryFriendRespMessage fromQueryFriendRespMessage = (FromQueryFriendRespMessage) response;
                // The update branch runs only when the reply's flag equals ISNEEDUPDATEFRIEND_YES;
                // any other value leaves local data untouched.
                if (FromQueryFriendRespMessage.ISNEEDUPDATEFRIEND_YES == fromQueryFriendRespMessage.getIsNeedUpdateFriend()) {
                    List<String> fAccountIdList = fromQueryFriendRespMessage
                            .getFriendAccountIdList();
                    // The account id comes from the reply, not from loginedUser, so the rows
                    // written belong to whatever account the server names.
                    friendDaoAdapter.updateFriendListByAccountId(
                            fromQueryFriendRespMessage.getAccountId(),
                            fAccountIdList);

                    // update accountModel(已在后台线程，同步取完账号后再回调刷新列表)
                    AccountModel accountModel = AccountModel.instance(context);
                    // This runs after the database update and for the same id list, which is
                    // converted to an array for addNotExistUser.
                    accountModel.addNotExistUser(loginedUser, true,
                            ArrayUtils.toArray(fAccountIdList));
                }

                // A reply that needs no update still counts as success. Only a wrong reply type or
                // an exception gives false.
                result = new Result<Object>(true, null);
            } else {
                result = new Result<Object>(false, null);
            }

        } catch (Exception e) {
            LogUtils.error(e);
            result = new Result<Object>(false, null);
        }

        return result;
    }

}
