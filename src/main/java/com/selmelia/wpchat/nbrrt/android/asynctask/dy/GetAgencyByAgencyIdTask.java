/*
 * Looks up agencies by a set of ids for the logged-in account and builds one Agency object for
 * each entry in the reply. The id array is joined into a single comma-separated string before the
 * request. When Validators.isEmpty reports the array empty, no network call is made. The reply
 * nests the entries under message.agencys, and each entry's fields are copied across with
 * JsonUtils, with only levelStar and state read as ints.
 */
package com.selmelia.wpchat.nbrrt.android.asynctask.dy;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.nbrrt.android.asynctask.MAbstractTask;
import com.selmelia.wpchat.nbrrt.android.entity.LoginedUser;
import com.selmelia.wpchat.nbrrt.android.entity.dy.Agency;
import com.selmelia.wpchat.nbrrt.android.util.HttpUtils;
import com.selmelia.wpchat.nbrrt.android.util.JsonUtils;
import com.selmelia.wpchat.nbrrt.android.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetAgencyByAgencyIdTask extends MAbstractTask<List<Agency>> {

    public GetAgencyByAgencyIdTask(Context context) {
        super(context);
    }

    public GetAgencyByAgencyIdTask(Context context, boolean isShow) {
        super(context, isShow);
    }

    @Override
    protected Result<List<Agency>> onHttpRequest(Object... params) {
        LoginedUser loginedUser = (LoginedUser) params[0];
        // params[1] must be a String[], not a single string or a list. The cast is outside the
        // try, so any other type throws from the method.
        String[] agencyIdsStr = (String[]) params[1];
        Result<List<Agency>> result = null;
        // In this branch no request is made, and the failed Result carries a null message, so
        // callers get no text to show.
        if (Validators.isEmpty(agencyIdsStr)) {
            result = new Result<List<Agency>>(false, null);
        } else {
            StringBuilder sb = new StringBuilder();
            for (String agencyId : agencyIdsStr) {
                // Every id, including the last, is followed by a comma, so {"a","b"} is sent as
                // "a,b,".
                sb.append(agencyId).append(",");
            }
            String agencyIds = sb.toString();

            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("accountId", loginedUser.getAccountId());
            paramsMap.put("agencyIds", agencyIds);
            try {
                String retStr = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getWebServerUrl() + "/api/getAgencysByAgencyIds.htm", paramsMap, loginedUser.getAccountId());
                LogUtils.debug(retStr);
                if (!Validators.isEmpty(retStr)) {
                    JSONObject retObj = new JSONObject(retStr);
                    if ("1".equals(retObj.getString("success"))) {
                        List<Agency> agencyList = new ArrayList<Agency>();
                        // On success "message" is an object that wraps the agencys array, yet the
                        // failure branch below reads it as a plain string.
                        JSONArray objArr = retObj.getJSONObject("message").getJSONArray("agencys");
                        // An empty agencys array gives a successful Result with an empty list.
                        for (int i = 0; i < objArr.length(); i++) {
                            JSONObject obj = objArr.getJSONObject(i);
                            Agency qaAgency = new Agency();
                            qaAgency.setId(JsonUtils.getString(obj, "id"));
                            qaAgency.setName(JsonUtils.getString(obj, "name"));
                            qaAgency.setPublicCode(JsonUtils.getString(obj, "pubilcCode"));
                            qaAgency.setOpenTime(JsonUtils.getString(obj, "openTime"));
                            qaAgency.setPhone(JsonUtils.getString(obj, "phone"));
                            qaAgency.setPictureUrl(JsonUtils.getString(obj, "picUrl"));
                            qaAgency.setDescription(JsonUtils.getString(obj, "description"));
                            // Only levelStar and state go through JsonUtils.getInt. The time
                            // fields stay strings as the server sent them.
                            qaAgency.setLevelStar(JsonUtils.getInt(obj, "levelStar"));
                            qaAgency.setLevelCode(JsonUtils.getString(obj, "description"));
                            qaAgency.setState(JsonUtils.getInt(obj, "state"));
                            qaAgency.setScale(JsonUtils.getString(obj, "scale"));
                            qaAgency.setCreationTime(JsonUtils.getString(obj, "creationTime"));
                            qaAgency.setModifyTime(JsonUtils.getString(obj, "modifyTime"));
                            qaAgency.setRemark(JsonUtils.getString(obj, "remark"));
                            agencyList.add(qaAgency);
                        }
                        // The successful Result has a null message and only the list.
                        result = new Result<List<Agency>>(true, null, agencyList);
                    } else {
                        result = new Result<List<Agency>>(false, retObj.getString("message"));
                    }
                } else {
                    result = new Result<List<Agency>>(false, "请求错误");
                }
            } catch (Exception e) {
                // Any exception inside the try is logged and turned into a failed Result. Since
                // result was already assigned a value in every branch above, the method never
                // returns null.
                LogUtils.error(e);
                result = new Result<List<Agency>>(false, "请求异常");
            }
        }

        return result;
    }
}
