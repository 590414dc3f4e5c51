/*
 * Wraps the web server's account endpoints: one fetches full profiles for a list of ids, one
 * searches users by free-text input, and one changes a single profile field. Each request posts a
 * parameter map carrying the logged-in user's accountId to a URL built from that user's website
 * config. It then reads the JSON reply and returns a Result that is successful only when the
 * reply's "success" value reads as "1". Exceptions raised during the request or parsing are caught
 * and become failed Results. The field-name constants choose which value updateUserAccountInfo
 * sends.
 */
package com.selmelia.wpchat.nbrrt.android.model.https;

import android.util.Log;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.nbrrt.android.entity.Account;
import com.selmelia.wpchat.nbrrt.android.entity.LoginedUser;
import com.selmelia.wpchat.nbrrt.android.util.HttpUtils;
import com.selmelia.wpchat.nbrrt.android.util.JsonUtils;
import com.selmelia.wpchat.nbrrt.android.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class UserInfoHttpsModel {

    /**
     * 查询用户详细资料
     *
     * @param loginedUser
     * @param accountIds
     * @return
     */
    public static Result<ArrayList<Account>> queryAccountsByAccountIds(LoginedUser loginedUser,
                                                                       String... accountIds) {

        Result<ArrayList<Account>> result;
        // When Validators.isEmpty rejects the id array, this returns a failure with a null message
        // and makes no request.
        if (Validators.isEmpty(accountIds)) {
            result = new Result<ArrayList<Account>>(false, null);
        } else {
            // 组装ids，用逗号隔开
            StringBuilder sb = new StringBuilder();
            for (String accountId : accountIds) {
                sb.append(accountId).append(",");
            }
            // Each id is followed by a comma, so ids "a" and "b" build "a,b," and cutting the last
            // character gives "a,b".
            String ids = sb.deleteCharAt(sb.length() - 1).toString();

            HashMap<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("accountId", loginedUser.getAccountId());
            paramsMap.put("ids", ids);

            try {
                // 发送请求
                String retStr = HttpUtils.requestURLPost(
                        loginedUser.getWebsiteConfig().getWebServerUrl() + "/api/queryAccountsByAccountIds.htm",
                        paramsMap, loginedUser.getAccountId());
                // 解析返回结果
                JSONObject retObj = new JSONObject(retStr);
                if (!"1".equals(retObj.getString("success"))) {
                    result = new Result<ArrayList<Account>>(false, retObj.getString("message"));
                } else {
                    // Two user elements give two Accounts in reply order; an empty array gives
                    // success with an empty list.
                    JSONArray userObjs = retObj.getJSONArray("user");
                    ArrayList<Account> accountList = new ArrayList<Account>();
                    int n = userObjs.length();
                    for (int i = 0; i < n; i++) {
                        JSONObject userObj = userObjs.getJSONObject(i);
                        Account account = new Account();
                        // The first seven fields use JSONObject getters, which throw if a key is
                        // missing or ownertype is not numeric, failing the whole batch; the
                        // remaining fields are read through JsonUtils.
                        account.setAccountId(userObj.getString("accountId"));
                        account.setUsername(userObj.getString("username"));
                        account.setRealName(userObj.getString("realname"));
                        account.setUserType(userObj.getInt("ownertype"));
                        account.setPhone(userObj.getString("phone"));
                        account.setEmail(userObj.getString("email"));
                        account.setSchoolName(userObj.getString("unitname"));
                        account.setUnitId(JsonUtils.getString(userObj, "unitid"));
                        account.setPhotoUrl(JsonUtils.getString(userObj, "photourl"));
                        account.setStarLevel(JsonUtils.getInt(userObj, "starlevel"));
                        account.setRemark(JsonUtils.getString(userObj, "remark"));
                        account.setCode(JsonUtils.getString(userObj, "code"));
                        accountList.add(account);
                    }
                    result = new Result<ArrayList<Account>>(true, retObj.getString("message"), accountList);
                }
            } catch (Exception e) {
                LogUtils.error(e);
                result = new Result<ArrayList<Account>>(false, null);
            }
        }

        return result;
    }

    /**
     * Description: 可修改的个人信息字段名常量
     */
    public static final String PASSWORD = "password";
    public static final String REALNAME = "realName";
    public static final String PHONE = "phone";
    public static final String EMAIL = "email";

    /**
     * 根据搜索条件查询用户信息
     *
     * @param loginedUser  用户登陆数据
     * @param conditionStr
     * @return
     */
    public static Result<ArrayList<Account>> getUserAcountInfosByCondition(LoginedUser loginedUser,
                                                                           String conditionStr, String fromPlatForm) {
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());
        paramsMap.put("inputStr", conditionStr);
        // fromPlatForm is added only when Validators.isEmpty rejects it as empty; otherwise the
        // key is left out of the request entirely.
        if (!Validators.isEmpty(fromPlatForm)) {
            paramsMap.put("fromPlatForm", fromPlatForm);
        }

        Result<ArrayList<Account>> result;
        try {
            // 发送请求
            String retStr = HttpUtils.requestURLPost(
                    loginedUser.getWebsiteConfig().getWebServerUrl() + "/api/searchUserInfo.htm", paramsMap,
                    loginedUser.getAccountId());
            Log.d("wpchat", retStr);
            // 解析返回结果
            JSONObject retObj = new JSONObject(retStr);
            // A reply without "success" or "message" throws inside the try and becomes the fixed
            // failure from the catch.
            if (!"1".equals(retObj.getString("success"))) {
                result = new Result<ArrayList<Account>>(false, retObj.getString("message"));
            } else {
                JSONArray userObjs = retObj.getJSONArray("user");
                ArrayList<Account> accountList = new ArrayList<Account>();
                int n = userObjs.length();
                // Search results fill fewer Account fields than queryAccountsByAccountIds: unit
                // id, star level, remark and code are not set here.
                for (int i = 0; i < n; i++) {
                    JSONObject userObj = userObjs.getJSONObject(i);
                    Account account = new Account();
                    account.setAccountId(userObj.getString("accountId"));
                    account.setUsername(userObj.getString("username"));
                    account.setRealName(userObj.getString("realname"));
                    account.setUserType(userObj.getInt("ownertype"));
                    account.setPhone(userObj.getString("phone"));
                    account.setEmail(userObj.getString("email"));
                    account.setSchoolName(userObj.getString("unitname"));
                    account.setPhotoUrl(JsonUtils.getString(userObj, "photourl"));
                    accountList.add(account);
                }
                result = new Result<ArrayList<Account>>(true, retObj.getString("message"), accountList);
            }
        } catch (Exception e) {
            Log.e("wpchat", "请求个人信息getUserAccountInfo异常");
            result = new Result<ArrayList<Account>>(false, "请求异常");
        }
        return result;
    }


    /**
     * 修改个人信息
     *
     * @param loginedUser 登陆信息
     * @param account 个人信息
     * @param fieldName   修改字段
     * @return
     */
    public static Result<Object> updateUserAccountInfo(LoginedUser loginedUser, Account account,
                                                       String fieldName) {
        // The account argument only supplies the new value; its own id is not sent, only the
        // logged-in user's accountId.
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("accountId", loginedUser.getAccountId());
        paramsMap.put("fieldName", fieldName);
        // 根据修改字段确定要提交的参数
        if (PASSWORD.equals(fieldName)) {
            paramsMap.put("auth", account.getPassword());
        } else if (REALNAME.equals(fieldName)) {
            paramsMap.put("realName", account.getRealName());
        } else if (PHONE.equals(fieldName)) {
            paramsMap.put("phone", account.getPhone());
        } else if (EMAIL.equals(fieldName)) {
            paramsMap.put("email", account.getEmail());
        }

        Result<Object> result;
        try {
            // 发送请求
            String retStr = HttpUtils.requestURLPost(
                    loginedUser.getWebsiteConfig().getWebServerUrl() + "/api/modifyUser.htm", paramsMap,
                    loginedUser.getAccountId());
            Log.d("wpchat", retStr);
            // 解析返回结果
            JSONObject retObj = new JSONObject(retStr);
            // Both branches keep the server's message, so the caller receives the server's text
            // whether or not the change was accepted.
            if (!"1".equals(retObj.getString("success"))) {
                result = new Result<Object>(false, retObj.getString("message"));
            } else {
                result = new Result<Object>(true, retObj.getString("message"));
            }
        } catch (Exception e) {
            Log.e("wpchat", "修改个人信息updateUserAccountInfo异常");
            result = new Result<Object>(false, "修改个人信息异常");
        }

        return result;
    }


}
