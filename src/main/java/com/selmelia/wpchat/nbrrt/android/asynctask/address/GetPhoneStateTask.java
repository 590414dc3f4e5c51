/*
 * Posts a batch of phone numbers for the logged-in account to the phone-address service and turns
 * the reply into a map from phone number to a state string. The three reply arrays are walked in a
 * fixed order, and a phone listed in more than one array keeps the value from the last array that
 * lists it. An empty reply, a success flag other than "1", or any network or parse exception
 * inside the try ends in a failed Result instead of a thrown error.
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

import org.json.JSONArray;
import org.json.JSONObject;

public class GetPhoneStateTask extends MAbstractTask<Map<String, String>> {

    public GetPhoneStateTask(Context context, boolean isShow) {
        super(context, isShow);
    }

    @Override
    protected Result<Map<String, String>> onHttpRequest(Object... params) {
        // Both casts run before the try block, so a missing parameter or a wrong type throws out
        // of the method rather than becoming a failed Result. The LoginedUser must come first and
        // the address string second.
        LoginedUser loginedUser = (LoginedUser) params[0];
        String addressStr = (String) params[1];
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());
        paramsMap.put("addressStr", addressStr);
        Result<Map<String, String>> result = null;
        try {
            String retStr = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getWebServerUrl() + "/phoneaddress/getFriendStateByPhones.htm", paramsMap, loginedUser.getAccountId());
            LogUtils.debug(retStr);
            if (!Validators.isEmpty(retStr)) {
                JSONObject retObj = new JSONObject(retStr);
                // The flag is compared as the string "1". JSONObject.getString throws if the key
                // is absent, and that lands in the catch below.
                if ("1".equals(retObj.getString("success"))) {
                    Map<String, String> phone2StateMap = new HashMap<String, String>();
                    JSONArray inviteArray = retObj.getJSONArray("inviteArray");
                    for (int i = 0, n = inviteArray.length(); i < n; i++) {
                        String phone = (String) inviteArray.get(i);
                        // Invite entries are bare phone numbers, so they get the state "2" with no
                        // account id attached.
                        phone2StateMap.put(phone, "2");
                    }

                    JSONArray notFriArray = retObj.getJSONArray("notFriArray");
                    for (int i = 0, n = notFriArray.length(); i < n; i++) {
                        // Entries are expected in the form "phone,accountId": "p1,a17" yields the
                        // key "p1" and the value "1,a17". An entry with no comma makes temp[1]
                        // throw, and the whole request is then reported as an exception.
                        String[] temp = ((String) notFriArray.get(i)).split(",");
                        String phone = temp[0];
                        String accountId = temp[1];
                        phone2StateMap.put(phone, "1," + accountId);
                    }

                    // This array is read last, so a friend entry overwrites any invite or
                    // non-friend state stored earlier for the same phone.
                    JSONArray friArray = retObj.getJSONArray("friArray");
                    for (int i = 0, n = friArray.length(); i < n; i++) {
                        String[] temp = ((String) friArray.get(i)).split(",");
                        String phone = temp[0];
                        String accountId = temp[1];
                        phone2StateMap.put(phone, "3," + accountId);
                    }
                    // The server's message is kept alongside the map even on success.
                    result = new Result<Map<String, String>>(true, retObj.getString("message"), phone2StateMap);
                } else {
                    result = new Result<Map<String, String>>(false, retObj.getString("message"));
                }
            } else {
                result = new Result<Map<String, String>>(false, "请求错误");
            }
        } catch (Exception e) {
            LogUtils.error(e);
            result = new Result<Map<String, String>>(false, "请求异常");
        }
        return result;
    }
}
