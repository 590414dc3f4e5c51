/*
 * Loads account details for a batch of account ids in the background by delegating entirely to
 * UserInfoHttpsModel, which builds the Result.
 */
package com.selmelia.wpchat.nbrrt.android.asynctask.user;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.wpchat.nbrrt.android.asynctask.MAbstractTask;
import com.selmelia.wpchat.nbrrt.android.entity.Account;
import com.selmelia.wpchat.nbrrt.android.entity.LoginedUser;
import com.selmelia.wpchat.nbrrt.android.model.https.UserInfoHttpsModel;

import java.util.ArrayList;

/**
 * 根据账号ID批量获取账号信息
 *
 */
public class GetAccountsByAccountIdsTask extends MAbstractTask<ArrayList<Account>> {

    public GetAccountsByAccountIdsTask(Context context) {
        super(context);
    }

    public GetAccountsByAccountIdsTask(Context context, boolean isShow) {
        super(context, isShow);
    }

    @Override
    protected Result<ArrayList<Account>> onHttpRequest(Object... params) {
        LoginedUser loginedUser = (LoginedUser) params[0];
        // The parameters must be the LoginedUser followed by a String[] of ids. An unchecked cast
        // fails if they are passed in another order or type.
        String[] accountIds = (String[]) params[1];
        return UserInfoHttpsModel.queryAccountsByAccountIds(loginedUser, accountIds);
    }
}
