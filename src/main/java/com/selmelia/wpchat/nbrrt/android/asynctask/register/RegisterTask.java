/*
 * Runs a registration by handing the user, account and verification code straight to
 * RegisterHttpsModel.register and returning its Result unchanged.
 */
package com.selmelia.wpchat.nbrrt.android.asynctask.register;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.wpchat.nbrrt.android.asynctask.MAbstractTask;
import com.selmelia.wpchat.nbrrt.android.entity.Account;
import com.selmelia.wpchat.nbrrt.android.entity.LoginedUser;
import com.selmelia.wpchat.nbrrt.android.model.https.RegisterHttpsModel;

/**
 * 注册任务
 *
 */
public class RegisterTask extends MAbstractTask<Object> {

	public RegisterTask(Context context, boolean isShowProgressDialog) {
		super(context, isShowProgressDialog);
	}

	@Override
	protected Result<Object> onHttpRequest(Object... params) {
		// Positional parameters: params[0] is the logged-in user, params[1] is the Account to
		// register, and params[2] is the verification code. An argument of the wrong type throws
		// ClassCastException.
		LoginedUser loginedUser = (LoginedUser) params[0];
		Account account = (Account) params[1];
		String verifyCode = (String) params[2];

		return RegisterHttpsModel.register(loginedUser, account, verifyCode);
	}
}
