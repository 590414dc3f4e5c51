/*
 * Posts a new remark string for the logged-in user to the web server's updateRemark endpoint and
 * reports the outcome. The needDisplayTip flag is only forwarded to the base task. onHttpRequest
 * takes the LoginedUser and the remark text as params[0] and params[1].
 */
package com.selmelia.wpchat.nbrrt.android.asynctask.dy;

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

public class ModifyRemarkTask extends MAbstractTask<String> {

    public ModifyRemarkTask(Context context, boolean needDisplayTip) {
        super(context, needDisplayTip);
    }

    @Override
    protected Result<String> onHttpRequest(Object... params) {

        LoginedUser loginedUser = (LoginedUser) params[0];
        String remarkParam = (String) params[1];

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());
        // The remark is sent under the form key updateMarkStr.
        paramsMap.put("updateMarkStr", remarkParam);

        try {
            String retStr = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getWebServerUrl() + "/dyapi/updateRemark.htm",
                paramsMap, loginedUser.getAccountId());
            // The raw response is logged at debug level before it is parsed.
            LogUtils.debug(retStr);
            if (!Validators.isEmpty(retStr)) {
                JSONObject retObj = new JSONObject(retStr);
                boolean isSuccess = "1".equals(retObj.getString("success"));
                // Both success and failure return the server's message text. Success is true only
                // when the success field is the string "1", and a missing message key throws into
                // the catch.
                return new Result<String>(isSuccess, retObj.getString("message"));
            } else {
                return new Result<String>(false, "请求错误");
            }
        } catch (Exception e) {
            LogUtils.error(e);
            return new Result<String>(false, "请求异常");
        }
    }
}
