/*
 * Loads one teacher's extended profile and flattens it into a list of label/value DetailDto pairs.
 * The request sends both the caller's accountId and the id of the teacher whose profile is wanted.
 * On success the list always holds five entries, with the star level first and then four rows
 * under fixed labels. Empty replies, a non-"1" flag and any exception inside the try return a
 * failed Result instead.
 */
package com.selmelia.wpchat.nbrrt.android.asynctask.dy;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.nbrrt.android.asynctask.MAbstractTask;
import com.selmelia.wpchat.nbrrt.android.entity.DetailDto;
import com.selmelia.wpchat.nbrrt.android.entity.LoginedUser;
import com.selmelia.wpchat.nbrrt.android.util.HttpUtils;
import com.selmelia.wpchat.nbrrt.android.util.JsonUtils;
import com.selmelia.wpchat.nbrrt.android.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DyTeacherInfoTask extends MAbstractTask<List<DetailDto>> {

    public DyTeacherInfoTask(Context context) {
        super(context);
    }

    @Override
    protected Result<List<DetailDto>> onHttpRequest(Object... params) {
        LoginedUser loginedUser = (LoginedUser) params[0];
        // The teacher id is the second parameter. It is cast outside the try, so a non-String
        // value throws from the method.
        String dyTeacherAccountId = (String) params[1];
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());
        paramsMap.put("dyTeacherAccountId", dyTeacherAccountId);
        Result<List<DetailDto>> result = null;
        try {
            String retStr = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getWebServerUrl() + "/dyapi/getQaTeacherExt.htm", paramsMap, loginedUser.getAccountId());
            LogUtils.debug(retStr);
            if (!Validators.isEmpty(retStr)) {
                JSONObject retObj = new JSONObject(retStr);
                if ("1".equals(retObj.getString("success"))) {
                    // getJSONObject throws if qaTeacherExt is missing or is not an object, and
                    // that is reported through the catch as a request exception.
                    JSONObject obj = retObj.getJSONObject("qaTeacherExt");
                    List<DetailDto> detailItemList = new ArrayList<DetailDto>();
                    detailItemList.add(new DetailDto("真实姓名", JsonUtils.getString(obj, "realName")));
                    detailItemList.add(new DetailDto("所在单位", JsonUtils.getString(obj, "unitName")));
                    detailItemList.add(new DetailDto("Email", JsonUtils.getString(obj, "email")));
                    detailItemList.add(new DetailDto("简介", JsonUtils.getString(obj, "remark")));

                    // Inserting at index 0 after the four labelled rows gives the order starLevel,
                    // real name, unit, email, remark. This entry's label is the raw key
                    // "starLevel" rather than a display label.
                    detailItemList.add(0, new DetailDto("starLevel", JsonUtils.getString(obj, "starLevel")));

                    // A successful Result carries no message text.
                    result = new Result<List<DetailDto>>(true, null, detailItemList);
                } else {
                    result = new Result<List<DetailDto>>(false, retObj.getString("message"));
                }
            } else {
                result = new Result<List<DetailDto>>(false, "请求错误");
            }
        } catch (Exception e) {
            LogUtils.error(e);
            result = new Result<List<DetailDto>>(false, "请求异常");
        }
        return result;
    }
}
