/*
 * Submits a withdrawal request to the web server's submitQaDraw.htm endpoint by HTTP POST.
 * Parameters are positional: user, pay account, amount as a string, withdrawal type and password,
 * plus account name and bank name when the type is 1. The password is sent as its
 * SecurityUtils.encodeByMD5 value, not as typed. The reply's success field equal to "1" sets the
 * flag, and its message field becomes the Result message.
 */
package com.selmelia.wpchat.nbrrt.android.asynctask.money;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.wpchat.nbrrt.android.asynctask.MAbstractTask;
import com.selmelia.wpchat.nbrrt.android.entity.LoginedUser;
import com.selmelia.wpchat.nbrrt.android.util.HttpUtils;
import com.selmelia.wpchat.nbrrt.android.util.LogUtils;
import com.selmelia.wpchat.nbrrt.android.util.SecurityUtils;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * 
 * 提现申请
 * 
 */
public class WithdrawTask extends MAbstractTask<String> {

    public WithdrawTask(Context context) {
        super(context);
    }

    @Override
    protected Result<String> onHttpRequest(Object... params) {
        Result<String> result = null;

        LoginedUser loginedUser = (LoginedUser) params[0];
        String payAccount = (String) params[1];
        String amount = (String) params[2];
        // The type is unboxed from an Integer before the try, so a null or non-Integer value
        // throws out of the task.
        int type = (Integer) params[3];
        String psw = (String) params[4];

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());
        paramsMap.put("payAccount", payAccount);
        // The amount is forwarded as the caller's string unchanged; this method does no numeric
        // check on it.
        paramsMap.put("amount", amount);
        paramsMap.put("drawType", String.valueOf(type));
        paramsMap.put("drawPassword", SecurityUtils.encodeByMD5(psw));
        // 类型 1 需附带户名和银行名
        if (1 == type) {
            // Only for type 1 must the array hold at least seven entries. For any other type,
            // params[5] and params[6] are never read.
            paramsMap.put("accountName", (String) params[5]);
            paramsMap.put("bankName", (String) params[6]);
        }

        try {
            String retStr = HttpUtils.requestURLPost(loginedUser
                    .getWebsiteConfig().getWebServerUrl()
                    + "/api/submitQaDraw.htm",
                    paramsMap, loginedUser.getAccountId());

            // The reply is logged before the emptiness check, so even a failed or empty response
            // leaves a trace.
            LogUtils.debug(retStr);

            if (StringUtils.isEmpty(retStr)) {
                result = new Result<String>(false, "请求错误");
            } else {
                JSONObject retObj = new JSONObject(retStr);
                // If success or message is missing, getString throws, and the catch turns that
                // into the generic failure message.
                result = new Result<String>("1".equals(retObj
                        .getString("success")), retObj.getString("message"));
            }
        } catch (Exception e) {
            LogUtils.error(e);
            result = new Result<String>(false, "请求异常");
        }

        return result;
    }

}
