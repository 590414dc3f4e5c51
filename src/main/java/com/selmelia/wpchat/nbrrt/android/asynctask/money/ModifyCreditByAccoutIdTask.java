/*
 * Posts a credit change for the account to the credit server's pointForOtherUserAp.action
 * endpoint. It sends the server id, key, account id, rule code, behavior code and object id as
 * form fields. The reply's code field equal to "1" gives success, and msg is passed back as the
 * Result message. An empty body or any exception gives a fixed failure message.
 */
package com.selmelia.wpchat.nbrrt.android.asynctask.money;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.wpchat.nbrrt.android.asynctask.MAbstractTask;
import com.selmelia.wpchat.nbrrt.android.entity.LoginedUser;
import com.selmelia.wpchat.nbrrt.android.util.HttpUtils;
import com.selmelia.wpchat.nbrrt.android.util.LogUtils;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * 修改账户积分值
 * 
 */
public class ModifyCreditByAccoutIdTask extends MAbstractTask<String> {

    public ModifyCreditByAccoutIdTask(Context context) {
        super(context);
    }

    @Override
    protected Result<String> onHttpRequest(Object... params) {
        Result<String> result = null;

        LoginedUser loginedUser = (LoginedUser) params[0];
        String serverId = (String) params[1];
        String key = (String) params[2];
        String ruleCode = (String) params[3];
        String behaviorCode = (String) params[4];
        // Six positional parameters are expected, the LoginedUser followed by five Strings. A
        // shorter array or a non-String value throws before the try, outside the failure handling.
        String objectId = (String) params[5];

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("serverId", serverId);
        paramsMap.put("key", key);
        paramsMap.put("accountId", loginedUser.getAccountId());
        paramsMap.put("ruleCode", ruleCode);
        paramsMap.put("behaviorCode", behaviorCode);
        paramsMap.put("objectId", objectId);

        try {
            String retStr = HttpUtils.requestURLPost(loginedUser
                    .getWebsiteConfig().getCreditServerUrl()
                    + "/pointForOtherUserAp.action", paramsMap,
                    loginedUser.getAccountId());

            // Both a null body and an empty body count as a request error, and neither is parsed.
            if (StringUtils.isEmpty(retStr)) {
                result = new Result<String>(false, "请求错误");
            } else {
                // The body is logged only once it is known to be non-empty, and before parsing, so
                // the raw reply is visible even if parsing then fails.
                LogUtils.debug(retStr);
                JSONObject retObj = new JSONObject(retStr);
                // A missing code or msg key makes getString throw. That case ends in the generic
                // exception message, not in a false Result carrying server text.
                result = new Result<String>("1".equals(retObj
                        .getString("code")), retObj.getString("msg"));
            }
        } catch (Exception e) {
            LogUtils.error(e);
            result = new Result<String>(false, "请求异常");
        }

        return result;
    }

}
