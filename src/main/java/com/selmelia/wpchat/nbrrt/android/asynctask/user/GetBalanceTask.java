/*
 * Asks the server for the logged-in user's balance, writes the returned amount into local account
 * data through AccountModel, and reports success or the server's message. Every exception becomes
 * one generic failure.
 */
package com.selmelia.wpchat.nbrrt.android.asynctask.user;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.wpchat.nbrrt.android.asynctask.MAbstractTask;
import com.selmelia.wpchat.nbrrt.android.entity.LoginedUser;
import com.selmelia.wpchat.nbrrt.android.model.user.AccountModel;
import com.selmelia.wpchat.nbrrt.android.util.HttpUtils;
import com.selmelia.wpchat.nbrrt.android.util.JsonUtils;
import com.selmelia.wpchat.nbrrt.android.util.LogUtils;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * 获取用户余额
 *
 */
public class GetBalanceTask extends MAbstractTask<Object> {

    public GetBalanceTask(Context context) {
        super(context);
    }

    @Override
    protected Result<Object> onHttpRequest(Object... params) {
        LoginedUser loginedUser = (LoginedUser) params[0];
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());
        // The account password is sent as the "auth" parameter alongside the account id.
        paramsMap.put("auth", loginedUser.getPassword());
        try {
            String retStr = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getWebServerUrl() + "/api/getPersonalBalance.htm", paramsMap,
                    loginedUser.getAccountId());
            // A null or empty body fails early, before JSON parsing.
            if (StringUtils.isEmpty(retStr)) {
                return new Result<Object>(false, "请求错误");
            }
            LogUtils.debug(retStr);
            JSONObject retObj = new JSONObject(retStr);
            if ("1".equals(retObj.getString("success"))) {
                // On success the "message" field is an object holding "userbalance", not plain
                // text. The failure branch instead reads "message" as text.
                JSONObject balanceObj = retObj.getJSONObject("message").getJSONObject("userbalance");
                String accountId = JsonUtils.getString(balanceObj, "accountid");
                // A missing "balance" key is treated as a balance of 0 rather than an error.
                long balance = balanceObj.has("balance") ? balanceObj.getLong("balance") : 0;
                // The local update is keyed by the "accountid" the server returns, not by the id
                // that was sent.
                AccountModel.instance(context).updateBalanceByAccountId(accountId, balance);
                return new Result<Object>(true, retObj.getString("message"));
            } else {
                return new Result<Object>(false, retObj.getString("message"));
            }
        } catch (Exception e) {
            LogUtils.error(e);
            return new Result<Object>(false, "请求异常");
        }
    }

}
