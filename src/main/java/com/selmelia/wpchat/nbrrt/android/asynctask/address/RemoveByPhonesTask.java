/*
 * Removes selected phone entries for the logged-in account by posting the account id and an
 * address string to the phone-address service. It returns a Result that holds only the server's
 * success flag and message. An empty reply or any exception inside the try becomes a failed Result
 * with a fixed message.
 */
package com.selmelia.wpchat.nbrrt.android.asynctask.address;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.nbrrt.android.asynctask.MAbstractTask;
import com.selmelia.wpchat.nbrrt.android.entity.LoginedUser;
import com.selmelia.wpchat.nbrrt.android.util.HttpUtils;
import com.selmelia.wpchat.nbrrt.android.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RemoveByPhonesTask extends MAbstractTask<Object> {

    public RemoveByPhonesTask(Context context, boolean isShow) {
        super(context, isShow);
    }

    @Override
    protected Result<Object> onHttpRequest(Object... params) {
        // params[0] must be the LoginedUser and params[1] the address string. Both casts run
        // outside the try, so bad arguments throw rather than becoming a failed Result.
        LoginedUser loginedUser = (LoginedUser) params[0];
        String addressStr = (String) params[1];
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());
        // The string is forwarded unchanged. Its format is not checked here.
        paramsMap.put("addressStr", addressStr);
        Result<Object> result = null;
        try {
            String retStr = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getWebServerUrl() + "/phoneaddress/removeAddrByAccountIdAndPhones.htm", paramsMap, loginedUser.getAccountId());
            LogUtils.debug(retStr);
            if (!Validators.isEmpty(retStr)) {
                JSONObject retObj = new JSONObject(retStr);
                // The flag counts as success only when it equals "1". A reply without a success or
                // message key makes getString throw, and the catch reports that as an exception.
                result = new Result<Object>("1".equals(retObj.getString("success")), retObj.getString("message"));
            } else {
                result = new Result<Object>(false, "请求错误");
            }
        } catch (Exception e) {
            LogUtils.error(e);
            result = new Result<Object>(false, "请求异常");
        }
        return result;
    }
}
