/*
 * Sends one profile field change to the server. The field name chosen by the caller decides which
 * request parameter carries the new value. The result reflects only the server's success flag.
 */
package com.selmelia.wpchat.nbrrt.android.asynctask.user;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.wpchat.nbrrt.android.asynctask.MAbstractTask;
import com.selmelia.wpchat.nbrrt.android.entity.LoginedUser;
import com.selmelia.wpchat.nbrrt.android.util.HttpUtils;
import com.selmelia.wpchat.nbrrt.android.util.LogUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 修改用户信息
 *
 */
public class ModifyAccountTask extends MAbstractTask<Object> {

    public ModifyAccountTask(Context context, boolean isShow) {
        super(context, isShow);
    }

    @Override
    protected Result<Object> onHttpRequest(Object... objects) {
        LoginedUser loginedUser = (LoginedUser) objects[0];
        // The parameters are the user, the new value, and the field name, in that order.
        String text = (String) objects[1];
        String fieldName = (String) objects[2];
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());
        paramsMap.put("fieldName", fieldName);
        // Known field names map to their own parameter key, such as "password" to "auth". An
        // unknown name sends only accountId and fieldName, with no value.
        if ("password".equals(fieldName)) {
            paramsMap.put("auth", text);
        } else if ("realname".equals(fieldName)) {
            paramsMap.put("realName", text);
        } else if ("remark".equals(fieldName)) {
            paramsMap.put("remark", text);
        } else if ("drawpassword".equals(fieldName) || "drawpassword".equals(fieldName)) {
            paramsMap.put("drawpassword", text);
        }
        try {
            String retStr = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getWebServerUrl() + "/api/modifyUser.htm", paramsMap,
                    loginedUser.getAccountId());
            LogUtils.debug(retStr);
            JSONObject retObj = new JSONObject(retStr);
            // Success is true only when the server returns "1". The message is the same fixed text
            // either way, so callers must branch on the flag.
            return new Result<Object>("1".equals(retObj.getString("success")), "修改成功");
        } catch (Exception e) {
            LogUtils.error(e);
            return new Result<Object>(false, "请求异常");
        }
    }
}
