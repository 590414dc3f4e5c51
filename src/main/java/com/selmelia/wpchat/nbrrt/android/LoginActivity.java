/*
 * Login screen. It prefills the last account for the current region, or an account passed back in
 * the intent, and requires both fields. It then logs in through LoginModel on a worker thread
 * while a progress dialog is shown. On success it saves the account with the password encoded by
 * encodeBySelf and auto login on, then opens FrameActivity and closes itself. On failure it only
 * closes the dialog.
 */
package com.selmelia.wpchat.nbrrt.android;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.nbrrt.android.activity.RegisterActivity;
import com.selmelia.wpchat.nbrrt.android.activity.frame.FrameActivity;
import com.selmelia.wpchat.nbrrt.android.entity.LoginUser;
import com.selmelia.wpchat.nbrrt.android.entity.LoginedUser;
import com.selmelia.wpchat.nbrrt.android.helper.LocalizationHelper;
import com.selmelia.wpchat.nbrrt.android.model.LoginModel;
import com.selmelia.wpchat.nbrrt.android.model.WebsiteConfigModel;
import com.selmelia.wpchat.nbrrt.android.model.user.LoginUserModel;
import com.selmelia.wpchat.nbrrt.android.util.ProgressDialogUtil;
import com.selmelia.wpchat.nbrrt.android.util.SecurityUtils;
import com.selmelia.wpchat.nbrrt.android.util.ThreadUtils;

/**
 * 登录界面：账号密码登录(一个账号名下有多个账号时由LoginModel弹出选择框)，注册和找回密码入口
 */
public class LoginActivity extends BaseActivity {

    @InjectView(R.id.phoneText)
    private EditText phoneText;
    @InjectView(R.id.passwordText)
    private EditText passwordText;
    @InjectView(R.id.login)
    private Button login;
    @InjectView(R.id.registerTextView)
    private TextView registerTextView;
    @InjectView(R.id.findCodeTextView)
    private TextView findCodeTextView;

    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before any use of the fields, because onContentChanged injects the @InjectView
        // views during this call.
        setContentView(R.layout.login);

        phoneText.setText(LoginUserModel.instance(this).getLastLoginUser(LocalizationHelper.getRegionId()).getUsername());
        // Runs after the saved name is filled in, so an account from the intent takes precedence.
        fillAutoLogin(getIntent());
        initWidgits();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent delivered to this existing instance gets its extras applied to the same
        // screen.
        fillAutoLogin(intent);
    }

    /**
     * 注册或找回密码成功后带回的账号密码
     */
    private void fillAutoLogin(Intent intent) {
        String autoLoginUsername = intent.getStringExtra("autoLoginUsername");
        // Only a non-empty username replaces the fields, and the password extra is then taken as
        // given.
        if (!Validators.isEmpty(autoLoginUsername)) {
            phoneText.setText(autoLoginUsername);
            passwordText.setText(intent.getStringExtra("autoLoginPassword"));
        }
    }

    private void initWidgits() {
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The username is trimmed but the password is not, so spaces in a password are
                // kept.
                String username = phoneText.getText().toString().trim();
                String password = passwordText.getText().toString();
                if (Validators.isEmpty(username)) {
                    ToastUtils.displayTextShort(LoginActivity.this, "请输入账号");
                } else if (Validators.isEmpty(password)) {
                    ToastUtils.displayTextShort(LoginActivity.this, "请输入密码");
                } else {
                    login(username, password);
                }
            }
        });
        registerTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoRegisterActivity(RegisterActivity.REDISTER);
            }
        });
        findCodeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoRegisterActivity(RegisterActivity.FIND_LONG_PASSWORD);
            }
        });
    }

    private void gotoRegisterActivity(int type) {
        Intent intent = new Intent(this, RegisterActivity.class);
        // FLAG_ACTIVITY_NO_USER_ACTION keeps onUserLeaveHint from firing, so the app is not marked
        // as in the background.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtra(RegisterActivity.TYPE, type);
        startActivity(intent);
    }

    /**
     * 后台线程登录(LoginModel在需要时等待账号选择)，成功后保存登录账号(密码加密保存，下次启动自动登录)并进入首页
     */
    private void login(String username, final String password) {
        final LoginUser loginUser = new LoginUser();
        loginUser.setRegionId(LocalizationHelper.getRegionId());
        loginUser.setUsername(username);
        loginUser.setPassword(password);
        final LoginModel loginModel = new LoginModel(this,
                WebsiteConfigModel.instance(this).getWebsiteConfig(LocalizationHelper.getRegionId()), loginUser, true);
        final ProgressDialog progressDialog = ProgressDialogUtil.createAndShow(this, "正在登录...", false);

        ThreadUtils.excute(new Runnable() {
            @Override
            public void run() {
                // Blocks this worker thread, which may include waiting for the user to pick an
                // account; a null result ends the flow.
                LoginedUser loginedUser = loginModel.login4NbrtYun();
                // Dismissed through handler because this is the worker thread, and done before the
                // null check so the dialog also closes on failure.
                ProgressDialogUtil.dismis(progressDialog, handler);
                if (loginedUser == null) {
                    return;
                }

                // The plain password is replaced by its encodeBySelf form only after login, so
                // only the encoded text is stored.
                loginUser.setPassword(SecurityUtils.encodeBySelf(password));
                loginUser.setAutoLogin(true);
                loginUser.setAccountCode(loginedUser.getAccountCode());
                LoginUserModel loginUserModel = LoginUserModel.instance(LoginActivity.this);
                // Insert or update by region and username, so logging in again updates the
                // existing entry instead of adding another.
                if (loginUserModel.getLoginUserByRegionIdAndUsername(loginUser.getRegionId(), loginUser.getUsername()) == null) {
                    loginUserModel.addLoginUser(loginUser);
                } else {
                    loginUserModel.modifyLoginUser(loginUser);
                }

                // Starting the next screen is posted to handler, which was created with this
                // activity on the main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(LoginActivity.this, FrameActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        startActivity(intent);
                        // Finishing removes the login screen, so pressing back in the frame does
                        // not return here.
                        finish();
                    }
                });
            }
        });
    }
}
