/*
 * Asks the credit server for the account's credit total by HTTP POST, sending the server id, key
 * and account id as form fields. It extends AbstractTask directly and overrides doHttpRequest,
 * checking connectivity itself before building the request. The reply's code field equal to "1"
 * sets the success flag and its msg field becomes the Result message; no separate data value is
 * set.
 */
package com.selmelia.wpchat.nbrrt.android.asynctask.money;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.AbstractTask;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.wpchat.nbrrt.android.entity.LoginedUser;
import com.selmelia.wpchat.nbrrt.android.util.HttpUtils;
import com.selmelia.wpchat.nbrrt.android.util.LogUtils;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * 获取账户积分值
 * 
 */
public class GetCreditByAccoutIdTask extends AbstractTask<String> {

    public GetCreditByAccoutIdTask(Context context) {
        super(context);
    }

    @Override
    protected Result<String> doHttpRequest(Object... params) {
        Result<String> result = null;

        // With no network, the method returns null rather than a failure Result, so whoever reads
        // this result must allow for null.
        if (!ContextUtils.hasNetwork(context)) {
            result = null;
        } else {
            LoginedUser loginedUser = (LoginedUser) params[0];
            String serverId = (String) params[1];
            // Parameters are positional: user, server id, key. All three are cast before the try,
            // so a bad argument is not turned into a failure Result.
            String key = (String) params[2];

            HashMap<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("serverId", serverId);
            paramsMap.put("key", key);
            paramsMap.put("accountId", loginedUser.getAccountId());

            try {
                String retStr = HttpUtils.requestURLPost(loginedUser
                        .getWebsiteConfig().getCreditServerUrl()
                        + "/totalPointForUserAp.action", paramsMap,
                        loginedUser.getAccountId());

                // StringUtils.isEmpty treats both null and "" as empty, and either gives the
                // request-error failure.
                if (StringUtils.isEmpty(retStr)) {
                    result = new Result<String>(false, "请求错误");
                } else {
                    LogUtils.debug(retStr);
                    JSONObject retObj = new JSONObject(retStr);
                    // code is compared as the string "1". If code or msg is missing, getString
                    // throws, and the catch reports a generic failure instead.
                    result = new Result<String>("1".equals(retObj
                            .getString("code")), retObj.getString("msg"));
                }
            } catch (Exception e) {
                LogUtils.error(e);
                result = new Result<String>(false, "请求异常");
            }
        }

        return result;
    }

}
