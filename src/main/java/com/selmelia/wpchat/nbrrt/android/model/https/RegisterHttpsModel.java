/*
 * Sends a registration request with the phone number, verification code and password, and reports
 * the server's verdict as a Result without data.
 */
package com.selmelia.wpchat.nbrrt.android.model.https;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.wpchat.nbrrt.android.entity.Account;
import com.selmelia.wpchat.nbrrt.android.entity.LoginedUser;
import com.selmelia.wpchat.nbrrt.android.util.HttpUtils;
import com.selmelia.wpchat.nbrrt.android.util.LogUtils;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class RegisterHttpsModel {

	/**
	 * 注册
	 * 
	 * @param loginedUser
	 * @param account
	 * @param verifyCode
	 * @return
	 */
	public static Result<Object> register(LoginedUser loginedUser, Account account, String verifyCode) {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("phone", account.getPhone());
		paramsMap.put("verifyCode", verifyCode);
		// The password is posted under the key "auth".
		paramsMap.put("auth", account.getPassword());

		Result<Object> result = null;
		String retStr = null;
		try {
			retStr = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getWebServerUrl() + "/api/registerUser.htm", paramsMap, null);
			JSONObject retObj = new JSONObject(retStr);

			boolean isSuccessed = "1".equals(retObj.getString("success"));

			// The server message is returned on both success and failure, and any success value
			// other than "1" counts as failure.
			result = new Result<Object>(isSuccessed, retObj.getString("message"));
		} catch (Exception e) {
			LogUtils.error(e);
			// Request and parsing errors are logged and turned into a failed Result with a generic
			// message.
			result = new Result<Object>(false, "请求异常");
		}

		return result;
	}
}
