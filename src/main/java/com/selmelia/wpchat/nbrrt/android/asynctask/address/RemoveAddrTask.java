/*
 * Asks the phone-address service to remove the stored addresses for the logged-in account and
 * reports whether the server accepted the request. The server's flag and message pass straight
 * into a Result with no payload. An empty reply or any exception inside the try becomes a failed
 * Result with a fixed message.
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

public class RemoveAddrTask extends MAbstractTask<Object> {

    public RemoveAddrTask(Context context, boolean isShow) {
        super(context, isShow);
    }

    @Override
    protected Result<Object> onHttpRequest(Object... params) {
        // The cast runs before the try, so a bad first parameter throws out of the method instead
        // of becoming a failed Result.
        LoginedUser loginedUser = (LoginedUser) params[0];
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());
        Result<Object> result = null;
        try {
            String retStr = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getWebServerUrl() + "/phoneaddress/removeAddrByAccountId.htm", paramsMap, loginedUser.getAccountId());
            LogUtils.debug(retStr);
            if (!Validators.isEmpty(retStr)) {
                JSONObject retObj = new JSONObject(retStr);
                // Success is true only when the flag is exactly the string "1". The server message
                // is kept in both the success and the failure case.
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
