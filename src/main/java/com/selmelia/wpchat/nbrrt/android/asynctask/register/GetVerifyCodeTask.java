/*
 * Requests a phone verification code from the web server and turns the JSON reply into a Result
 * whose message is either the code itself or a failure text. The isReversal flag picks which phone
 * state counts as an error, so one task serves both sides: "false" rejects a number that is
 * already registered, and "true" rejects a number that is not.
 */
package com.selmelia.wpchat.nbrrt.android.asynctask.register;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.wpchat.nbrrt.android.asynctask.MAbstractTask;
import com.selmelia.wpchat.nbrrt.android.entity.LoginedUser;
import com.selmelia.wpchat.nbrrt.android.util.HttpUtils;
import com.selmelia.wpchat.nbrrt.android.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取手机验证码任务
 *
 */
public class GetVerifyCodeTask extends MAbstractTask<Object> {

	public GetVerifyCodeTask(Context context) {
		super(context);
	}

	public GetVerifyCodeTask(Context context, boolean isShowProgressDialog) {
		super(context, isShowProgressDialog);
	}

	@Override
	protected Result<Object> onHttpRequest(Object... params) {
		// Parameters are positional: the logged-in user that supplies the server URL, the phone
		// number, and isReversal as the string "true" or "false".
		LoginedUser loginedUser = (LoginedUser) params[0];
		String phoneStr = (String) params[1];
		String isReversal = (String) params[2];

		Map<String, String> paramsMap = new HashMap<>();
		paramsMap.put("phone", phoneStr);
		paramsMap.put("isReversal", isReversal);

		try {
			String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getWebServerUrl() + "/api/getVerifyCodeAndInsertCache.htm",
					paramsMap, null);

			if (StringUtils.isEmpty(ret)) {
				return new Result<>(false, "请求错误");
			}

			LogUtils.debug(ret);
			try {
				JSONObject retObj = new JSONObject(ret);
				JSONArray message = retObj.getJSONArray("message");
				// This is the default failure, returned whenever no branch below replaces it. That
				// includes a success of "1" whose first message entry has no varifyCode key.
				Result<Object> result = new Result<Object>(false, "返回消息错误");

				if ("1".equals(retObj.getString("success"))) {
					if (message.getJSONObject(0).has("varifyCode")) {
						return new Result<Object>(true, message.getJSONObject(0).getString("varifyCode"));
					}
				} else {
					if (message.getJSONObject(0).has("isPhoneExist")) {
						boolean isPhoneExist = message.getJSONObject(0).getBoolean("isPhoneExist");
						if (isReversal.equals("false") && isPhoneExist) {
							result = new Result<Object>(false, "该手机号码已注册，请输入其他号码！");
						} else if (isReversal.equals("true") && !isPhoneExist) {
							result = new Result<Object>(false, "该手机号码未注册！");
						}
					}

					// 短信服务关闭时优先提示
					if (message.getJSONObject(0).has("isSmsOpen") && message.getJSONObject(0).getString("isSmsOpen").equals("false")) {
						// For example, success "0", isReversal "false", isPhoneExist true and
						// isSmsOpen "false" return this SMS failure rather than the
						// already-registered one.
						return new Result<Object>(false, "短信服务不正常");
					}
				}

				return result;
			} catch (JSONException e) {
				LogUtils.error(e);
				return new Result<Object>(false, "返回消息错误");
			}
		} catch (Exception e) {
			LogUtils.error(e);
			return new Result<Object>(false, "请求异常");
		}
	}
}
