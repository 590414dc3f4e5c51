/*
 * Fetches the system options for the logged-in account from the web server and replaces the
 * locally stored SysOption rows with them. Unlike the other tasks, it extends AbstractTask
 * directly and overrides doHttpRequest. The caller gets only a success or failure Result with a
 * text message; the options themselves go to SysOptionDao.
 */
package com.selmelia.wpchat.nbrrt.android.asynctask.sys;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.AbstractTask;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskFailCallback;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskResultNullCallback;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.nbrrt.android.db.SysOptionDao;
import com.selmelia.wpchat.nbrrt.android.entity.LoginedUser;
import com.selmelia.wpchat.nbrrt.android.entity.SysOption;
import com.selmelia.wpchat.nbrrt.android.util.HttpUtils;
import com.selmelia.wpchat.nbrrt.android.util.JsonUtils;
import com.selmelia.wpchat.nbrrt.android.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 初始化获取系统参数
 *
 */
public class GetSysOptionTask extends AbstractTask<String> {

    public GetSysOptionTask(Context context) {
        super(context, false);
        // All three outcome callbacks are registered with empty bodies, so the task's only lasting
        // effect is the database write in doHttpRequest.
        setAsyncTaskFailCallback(new AsyncTaskFailCallback<String>() {

            @Override
            public void failCallback(Result<String> arg0) {
                // empty
            }
        });
        setAsyncTaskResultNullCallback(new AsyncTaskResultNullCallback() {

            @Override
            public void resultNullCallback() {
                // empty
            }
        });
        setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<String>() {

            @Override
            public void successCallback(Result<String> arg0) {
                // empty
            }
        });
    }

    @Override
    protected Result<String> doHttpRequest(Object... params) {
        // params[0] must be the logged-in user. It supplies the server URL and the account id,
        // which is sent both as a form field and as the third argument of requestURLPost.
        LoginedUser loginedUser = (LoginedUser) params[0];
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());
        // The names field tells the server which options to return. Its value comes from
        // SysOption.getQueryNames().
        paramsMap.put("names", SysOption.getQueryNames());

        try {
            String retStr = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getWebServerUrl() + "/api/getSystemConfigById.htm",
                    paramsMap, loginedUser.getAccountId());
            if (Validators.isEmpty(retStr)) {
                return new Result<String>(false, "返回空");
            }

            JSONObject retObj = new JSONObject(retStr);
            if ("1".equals(retObj.getString("success"))) {
                // Every entry is parsed into this list before anything is deleted. A malformed
                // entry therefore throws into the catch and leaves the stored options as they
                // were.
                List<SysOption> sysOptionList = new ArrayList<SysOption>();
                JSONArray sysOptionArray = retObj.getJSONArray("message");
                for (int i = 0, len = sysOptionArray.length(); i < len; i++) {
                    JSONObject sysOptionObj = sysOptionArray.getJSONObject(i);
                    SysOption sysOption = new SysOption();
                    sysOption.setId(JsonUtils.getInt(sysOptionObj, "id"));
                    sysOption.setName(JsonUtils.getString(sysOptionObj, "name"));
                    sysOption.setValue(JsonUtils.getString(sysOptionObj, "value"));
                    sysOption.setDescription(JsonUtils.getString(sysOptionObj, "description"));

                    sysOptionList.add(sysOption);
                }

                SysOptionDao sysOptionDao = new SysOptionDao();
                // Clearing first makes the stored set exactly match what the server returned, so
                // options the server no longer sends do not survive.
                sysOptionDao.removeAll();
                sysOptionDao.addAll(sysOptionList);

                return new Result<String>(true, "更新系统参数成功");
            }
            // On any success value other than "1", the server's message text becomes the failure
            // message.
            return new Result<String>(false, JsonUtils.getString(retObj, "message"));
        } catch (Exception e) {
            LogUtils.error(e);
            return new Result<String>(false, "请求异常");
        }
    }
}
