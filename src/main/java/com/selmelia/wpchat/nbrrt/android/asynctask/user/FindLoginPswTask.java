/*
 * Resets the login password by posting the phone number, verification code and auth value to the
 * retrievePassword endpoint. The reply's success flag and message text are then mapped straight
 * into the Result.
 */
package com.selmelia.wpchat.nbrrt.android.asynctask.user;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.wpchat.nbrrt.android.asynctask.MAbstractTask;
import com.selmelia.wpchat.nbrrt.android.entity.LoginedUser;
import com.selmelia.wpchat.nbrrt.android.util.HttpUtils;
import com.selmelia.wpchat.nbrrt.android.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/****
 * 重置登录密码
 */
public class FindLoginPswTask extends MAbstractTask<String> {

	public FindLoginPswTask(Context context, boolean isShowProgressDialog) {
		super(context, isShowProgressDialog);
	}

	@Override
	protected Result<String> onHttpRequest(Object... params) {
		// Positional parameters: the user for the server URL, then the phone, verification code
		// and auth, all as strings.
		LoginedUser loginedUser = (LoginedUser) params[0];
		String phone = (String) params[1];
		String verifyCode = (String) params[2];
		String auth = (String) params[3];

		Map<String, String> paramsMap = new HashMap<>();
		paramsMap.put("phone", phone);
		paramsMap.put("verifyCode", verifyCode);
		paramsMap.put("auth", auth);

		try {
			// The third argument is null here, where GetSysOptionTask passes the account id.
			String retStr = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getWebServerUrl() + "/api/retrievePassword.htm", paramsMap,
					null);

			if (StringUtils.isEmpty(retStr)) {
				return new Result<String>(false, "请求错误");
			}

			LogUtils.debug(retStr);

			JSONObject retObj = new JSONObject(retStr);
			// A reply without a success or message key throws JSONException, which the catch below
			// reports as a request exception.
			return new Result<String>("1".equals(retObj.getString("success")), retObj.getString("message"));
		} catch (Exception e) {
			LogUtils.error(e);
			return new Result<String>(false, "请求异常");
		}
	}
}
