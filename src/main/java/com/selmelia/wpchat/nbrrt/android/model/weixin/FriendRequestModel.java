/*
 * Gives callers one shared object for reading and deleting the stored friend-request records of an
 * account. Each call builds a fresh FriendRequestDaoAdapter and passes the account id through to
 * it. instance(Context) replaces the held context with the newest caller's before returning that
 * same object.
 */
package com.selmelia.wpchat.nbrrt.android.model.weixin;

import android.content.Context;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.nbrrt.android.db.FriendRequestDaoAdapter;
import com.selmelia.wpchat.nbrrt.android.entity.friend.FriendRequest;

import java.util.ArrayList;
import java.util.List;

public class FriendRequestModel {

    private static final FriendRequestModel instance = new FriendRequestModel();
    private Context context;

    private FriendRequestModel() {
        
    }

    public static FriendRequestModel instance(Context context) {
        if (FriendRequestModel.instance.context != context) {
            FriendRequestModel.instance.context = context;
        }
        return FriendRequestModel.instance;
    }

    /**
     * 删除好友验证消息
     *
     * @param accountId
     */
    public void removeFriendRequestByAccountId(final String accountId) {
        // A blank account id makes the call do nothing, so no DAO is created and no rows are
        // touched.
        if (!Validators.isEmpty(accountId)) {
            FriendRequestDaoAdapter friendRequestDaoAdapter = new FriendRequestDaoAdapter();
            friendRequestDaoAdapter.removeFriendRequestByAccountId(accountId);
        }
    }

    /**
     * 获取好友验证列表
     *
     * @param accountId
     * @return
     */
    public List<FriendRequest> getFriendRequestListByAccountId(final String accountId) {
        List<FriendRequest> list;
        // Only null is turned into a new empty list here; an empty string still goes to the DAO
        // query.
        if (accountId == null) {
            list = new ArrayList<>();
        } else {
            FriendRequestDaoAdapter friendRequestDaoAdapter = new FriendRequestDaoAdapter();
            list = friendRequestDaoAdapter.getFriendRequestListByAccountId(accountId);
        }
        return list;
    }
}
