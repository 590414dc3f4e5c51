/*
 * Fetches the recommended teacher accounts for the logged-in user and maps each JSON entry onto an
 * Account holding an id, a name and a school name. The base URL comes from SysOptionModel rather
 * than from the user's website config. On success the "message" key carries the array of accounts;
 * on failure it carries the error text placed in the Result.
 */
package com.selmelia.wpchat.nbrrt.android.asynctask.address;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.nbrrt.android.asynctask.MAbstractTask;
import com.selmelia.wpchat.nbrrt.android.entity.Account;
import com.selmelia.wpchat.nbrrt.android.entity.LoginedUser;
import com.selmelia.wpchat.nbrrt.android.model.SysOptionModel;
import com.selmelia.wpchat.nbrrt.android.util.HttpUtils;
import com.selmelia.wpchat.nbrrt.android.util.JsonUtils;
import com.selmelia.wpchat.nbrrt.android.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetRecommendTeacherListTask extends MAbstractTask<List<Account>> {

    public GetRecommendTeacherListTask(Context context) {
        super(context);
    }

    @Override
    protected Result<List<Account>> onHttpRequest(Object... params) {
        // The cast sits outside the try, so a missing or mistyped first parameter throws rather
        // than producing a failed Result.
        LoginedUser loginedUser = (LoginedUser) params[0];
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());
        Result<List<Account>> result = null;
        try {
            String retStr = HttpUtils.requestURLPost(SysOptionModel.getDandelionWebsite() + "/datasync/recommendedTeacher.htm", paramsMap, loginedUser.getAccountId());
            if (!Validators.isEmpty(retStr)) {
                JSONObject retObj = new JSONObject(retStr);
                if ("1".equals(retObj.getString("success"))) {
                    // The same key is read as an array here and as a plain string in the failure
                    // branch, so its shape depends on the success flag. If it is not an array,
                    // getJSONArray throws and the catch reports an exception.
                    JSONArray array = retObj.getJSONArray("message");
                    List<Account> accountList = new ArrayList<Account>();
                    for (int i = 0, n = array.length(); i < n; i++) {
                        JSONObject accountObj = array.getJSONObject(i);
                        Account account = new Account();
                        account.setAccountId(JsonUtils.getString(accountObj, "accountId"));
                        // The JSON field "name" is stored as the account's username.
                        account.setUsername(JsonUtils.getString(accountObj, "name"));
                        account.setSchoolName(JsonUtils.getString(accountObj, "schoolName"));
                        accountList.add(account);
                    }
                    // A successful Result carries no message, only the list. The list is empty
                    // when the server sends an empty array.
                    result = new Result<List<Account>>(true, null, accountList);
                } else {
                    result = new Result<List<Account>>(false, retObj.getString("message"));
                }
            } else {
                result = new Result<List<Account>>(false, "请求错误");
            }
        } catch (Exception e) {
            LogUtils.error(e);
            result = new Result<List<Account>>(false, "请求异常");
        }
        return result;
    }
}
