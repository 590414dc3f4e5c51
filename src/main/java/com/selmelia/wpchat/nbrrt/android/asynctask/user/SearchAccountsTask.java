/*
 * Searches for accounts by a condition string and source platform, delegating the request and
 * result building to UserInfoHttpsModel.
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
 * 发现好友
 *
 */
public class SearchAccountsTask extends MAbstractTask<ArrayList<Account>> {

    public SearchAccountsTask(Context context) {
        super(context);
    }

    @Override
    protected Result<ArrayList<Account>> onHttpRequest(Object... objects) {
        LoginedUser loginedUser = (LoginedUser) objects[0];
        // The parameters are the user, the search condition, and the platform string, in that
        // order. Each is cast without checks.
        String conditionStr = (String) objects[1];
        String fromPlatForm = (String) objects[2];
        return UserInfoHttpsModel.getUserAcountInfosByCondition(loginedUser, conditionStr, fromPlatForm);
    }
}
