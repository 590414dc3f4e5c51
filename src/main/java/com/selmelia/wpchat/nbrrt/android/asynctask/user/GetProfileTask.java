/*
 * Requests the logged-in user's profile, builds an Account from the first entry of the returned
 * "user" array, and returns it in the Result. Every error path collapses into the generic "请求异常"
 * failure.
 */
package com.selmelia.wpchat.nbrrt.android.asynctask.user;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.wpchat.nbrrt.android.asynctask.MAbstractTask;
import com.selmelia.wpchat.nbrrt.android.entity.Account;
import com.selmelia.wpchat.nbrrt.android.entity.LoginedUser;
import com.selmelia.wpchat.nbrrt.android.util.HttpUtils;
import com.selmelia.wpchat.nbrrt.android.util.JsonUtils;
import com.selmelia.wpchat.nbrrt.android.util.LogUtils;
import com.selmelia.wpchat.nbrrt.android.util.SecurityUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 获取用户个人信息
 *
 */
public class GetProfileTask extends MAbstractTask<Account> {

    public GetProfileTask(Context context) {
        super(context);
    }

    @Override
    protected Result<Account> onHttpRequest(Object... objects) {
        LoginedUser loginedUser = (LoginedUser) objects[0];
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());
        try {
            // There is no empty-body check here. A null or unparsable body makes the JSONObject
            // constructor throw, which ends in the generic failure.
            String retStr = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getWebServerUrl() + "/api/queryUserInfo.htm", paramsMap,
                    loginedUser.getAccountId());
            // 返回内容包含密码,不写入日志
            JSONObject retObj = new JSONObject(retStr);
            if ("1".equals(retObj.getString("success"))) {
                // Only the first element of "user" is used, and an empty array throws.
                JSONObject userObj = retObj.getJSONArray("user").getJSONObject(0);
                Account account = new Account();
                // getString and getInt throw when a key is missing, so each of these fields must
                // be present or no Account is returned. Only the star level is read through
                // JsonUtils.getInt.
                account.setUsername(userObj.getString("username"));
                account.setRealName(userObj.getString("realname"));
                account.setUserType(userObj.getInt("ownertype"));
                account.setPhone(userObj.getString("phone"));
                account.setEmail(userObj.getString("email"));
                // The stored password is the server value after SecurityUtils.decodeBySelf, not
                // the raw string.
                account.setPassword(SecurityUtils.decodeBySelf(userObj.getString("password")));
                account.setSchoolName(userObj.getString("unitname"));
                account.setPhotoUrl(userObj.getString("photourl"));
                account.setDyTeacherRemark(userObj.getString("dyTeacherRemark"));
                account.setDyTeacherStarLevel(JsonUtils.getInt(userObj, "dyTeacherStarLevel"));
                return new Result<Account>(true, retObj.getString("message"), account);
            } else {
                return new Result<Account>(false, retObj.getString("message"));
            }
        } catch (Exception e) {
            LogUtils.error(e);
            return new Result<Account>(false, "请求异常");
        }
    }
}
