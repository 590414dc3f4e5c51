/*
 * Drives one phone-verification screen that works in three modes, chosen by the intent's TYPE
 * extra: registering, resetting the login password, or resetting the withdraw password. The get
 * button checks the phone and runs GetVerifyCodeTask. On success it stores the returned message as
 * the expected code for that phone in phoneNumber2VerifyCodeMap, then locks itself for a 60-second
 * countdown. Focus and text listeners compare the typed code with that map to show a tip. The
 * submit button runs checkParams, then the register or find-password task for the mode. type is
 * assigned only in initTitle; if that has not run before initWidgits, it stays 0 and the screen
 * acts as registration.
 */
package com.selmelia.wpchat.nbrrt.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskFailCallback;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.textviewhtml.TextViewHtmlUtils;
import com.selmelia.wpchat.nbrrt.android.BaseTitleActivity;
import com.selmelia.wpchat.nbrrt.android.LoginActivity;
import com.selmelia.wpchat.nbrrt.android.R;
import com.selmelia.wpchat.nbrrt.android.activity.frame.helper.FrameSubHelper0;
import com.selmelia.wpchat.nbrrt.android.asynctask.register.GetVerifyCodeTask;
import com.selmelia.wpchat.nbrrt.android.asynctask.register.RegisterTask;
import com.selmelia.wpchat.nbrrt.android.asynctask.user.FindLoginPswTask;
import com.selmelia.wpchat.nbrrt.android.asynctask.user.FindWithdrawPswTask;
import com.selmelia.wpchat.nbrrt.android.db.AccountDaoAdapter;
import com.selmelia.wpchat.nbrrt.android.db.LoginUserDaoAdapter;
import com.selmelia.wpchat.nbrrt.android.entity.Account;
import com.selmelia.wpchat.nbrrt.android.entity.LoginedUser;
import com.selmelia.wpchat.nbrrt.android.entity.WebsiteConfig;
import com.selmelia.wpchat.nbrrt.android.helper.ApplicationConfigHelper;
import com.selmelia.wpchat.nbrrt.android.helper.LocalizationHelper;
import com.selmelia.wpchat.nbrrt.android.model.WebsiteConfigModel;
import com.selmelia.wpchat.nbrrt.android.model.user.AccountModel;
import com.selmelia.wpchat.nbrrt.android.util.SecurityUtils;
import com.selmelia.wpchat.nbrrt.android.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册页面
 */
public class RegisterActivity extends BaseTitleActivity {
    /**
     * Mode values read from the TYPE extra; a missing extra falls back to REDISTER. Any other
     * value leaves the title empty, matches no switch case and makes the submit button do nothing
     * after validation.
     */
    public static final int REDISTER = 0;
    public static final int FIND_LONG_PASSWORD = 1;
    public static final int FIND_WITHDRAW_PASSWORD = 2;
    /**
     * Intent extra keys: TYPE carries one of the mode constants, and CONTENT is an optional string
     * that changes what happens after a login-password reset.
     */
    public static final String TYPE = "type";
    public static final String CONTENT = "content";

    /** 手机号和验证码的对应关系 */
    private final Map<String, String> phoneNumber2VerifyCodeMap = new HashMap<String, String>();

    /**
     * Views bound by ID from the register layout; the listeners that use them are attached only in
     * initWidgits, after setContentView.
     */
    @InjectView(R.id.phone)
    private EditText phone;
    @InjectView(R.id.verificationCode)
    private EditText verificationCode;
    @InjectView(R.id.textPassword)
    private EditText password;
    @InjectView(R.id.verificationTip)
    private TextView verificationTip;
    @InjectView(R.id.getBtn)
    private Button getBtn;
    @InjectView(R.id.registerBtn)
    private Button registerBtn;

    /**
     * Current mode; it drives the title, the labels, the isReversal flag, the password rules and
     * which task runs on submit.
     */
    private int type;

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the activity; posting to it builds the countdown there whatever thread the success
     * callback runs on.
     */
    private final Handler handler = new Handler();

    /**
     * Set from the CONTENT extra in initWidgits; a non-empty value makes a login-password reset
     * finish with a toast instead of opening LoginActivity.
     */
    private String content;

    /**
     * Created in onCreate and used only in the two find-password success callbacks, to write the
     * new password into local storage.
     */
    private AccountDaoAdapter accountDaoAdapter;
    private LoginUserDaoAdapter loginUserDaoAdapter;

    @Override
    protected TitleBarWraper initTitle() {
        // Reads the mode here, before the title is built; initWidgits depends on this value
        // already being set.
        type = getIntent().getIntExtra(TYPE, REDISTER);
        String title = "";
        switch (type) {
            case REDISTER:
                title = "注册" + getResources().getString(R.string.you_wen_bdxkdixt);
                break;
            case FIND_LONG_PASSWORD:
                title = "找回登录密码";
                break;
            case FIND_WITHDRAW_PASSWORD:
                title = "找回提现密码";
                break;
        }
        // The title bar's click handler only closes the screen; it does not cancel a task that is
        // still running.
        return new TitleBarWraper(title, //
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initWidgits attaches listeners to this layout's views, so it must run after this call.
        setContentView(R.layout.register);

        accountDaoAdapter = new AccountDaoAdapter();
        loginUserDaoAdapter = new LoginUserDaoAdapter();
        initWidgits();
    }

    private void initWidgits() {
        content = getIntent().getStringExtra(CONTENT);

        getBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FrameSubHelper0.showSoftInput(RegisterActivity.this, phone, false);
                // 点击了之后，验证码要清空
                verificationCode.setText("");

                // 获取验证码
                String phoneStr = phone.getText().toString();
                // Despite the variable name, checkPhone also rejects numbers that fail
                // StringUtil.isPhoneNumber; on failure it has already shown a toast, so the
                // request is simply skipped.
                boolean isPhoneNotEmpty = checkPhone(phoneStr);
                if (isPhoneNotEmpty) {
                    AsyncTaskSuccessCallback<Object> successCallback = new AsyncTaskSuccessCallback<Object>() {
                        @Override
                        public void successCallback(Result<Object> result) {
                            // The message of a successful result is kept as the expected code for
                            // the phone exactly as typed at click time. A new request for the same
                            // number overwrites it; if the phone field is edited later, lookups
                            // miss and the code reads as failed.
                            phoneNumber2VerifyCodeMap.put(phoneStr, result.getMessage());
                            // Posted so that the CountDownTimer is created on the handler's thread
                            // rather than whatever thread delivers the callback.
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    // Sixty seconds with one-second ticks. Each tick shows whole
                                    // seconds by integer division, for example millisUntilFinished
                                    // 42500 gives "42秒". The button stays disabled until onFinish
                                    // restores its label, background and enabled state.
                                    CountDownTimer timer = new CountDownTimer(60000L, 1000L) {

                                        @Override
                                        public void onTick(long millisUntilFinished) {
                                            getBtn.setBackgroundResource(R.drawable.btn_qd_inoperable);
                                            getBtn.setText(millisUntilFinished / 1000 + "秒");
                                            getBtn.setEnabled(false);
                                        }

                                        @Override
                                        public void onFinish() {
                                            getBtn.setEnabled(true);
                                            getBtn.setText("获取");
                                            getBtn.setBackgroundResource(R.drawable.btn_qd_normal);
                                        }
                                    };
                                    timer.start();
                                }
                            });
                        }
                    };
                    GetVerifyCodeTask getVerifyCodeTask = new GetVerifyCodeTask(RegisterActivity.this);
                    getVerifyCodeTask.setAsyncTaskSuccessCallback(successCallback);
                    getVerifyCodeTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback<Object>() {
                        @Override
                        public void failCallback(Result<Object> result) {
                            // On failure no countdown starts, so the button stays usable for
                            // another attempt right away.
                            ToastUtils.displayTextShort(RegisterActivity.this, result.getMessage());
                        }
                    });

                    // The region's website config is wrapped in a fresh LoginedUser, because the
                    // task takes a LoginedUser even though no one is logged in here.
                    WebsiteConfig websiteConfig = WebsiteConfigModel.instance(RegisterActivity.this).getWebsiteConfig(
                            LocalizationHelper.getRegionId());
                    LoginedUser loginedUser = new LoginedUser();
                    loginedUser.setWebsiteConfig(websiteConfig);
                    // "false" for registration and "true" for both reset modes; an unknown type
                    // sends an empty string.
                    String isReversal = "";
                    switch (type) {
                        case REDISTER:
                            isReversal = "false";
                            break;
                        case FIND_LONG_PASSWORD:
                        case FIND_WITHDRAW_PASSWORD:
                            isReversal = "true";
                            break;
                    }
                    getVerifyCodeTask.execute(loginedUser, phoneStr, isReversal);
                }
            }
        });

        phone.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String phoneStr = phone.getText().toString();
                String verificationCodeStr = verificationCode.getText().toString();

                // Checks run only when the phone field loses focus. An empty phone gets no toast
                // here, and a typed code is re-checked because it depends on the phone.
                if (!hasFocus) {
                    if (!Validators.isEmpty(phoneStr)) {
                        checkPhone(phoneStr);
                    }
                    if (!Validators.isEmpty(verificationCodeStr)) {
                        verificationTip.setVisibility(View.VISIBLE);
                        checkVerifyCode();
                    }
                }
            }
        });
        phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                // When the code field is empty the tip is hidden. Otherwise the code is re-checked
                // only when the phone reaches exactly 11 characters; other lengths leave whatever
                // tip was last shown.
                String verificationCodeStr = verificationCode.getText().toString();
                if (Validators.isEmpty(verificationCodeStr)) {
                    verificationTip.setVisibility(View.INVISIBLE);
                } else {
                    if (s.toString().length() == 11) {
                        verificationTip.setVisibility(View.VISIBLE);
                        checkVerifyCode();
                    }
                }
            }
        });

        verificationCode.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    final String verificationCodeStr = verificationCode.getText().toString();
                    // On losing focus, an empty code hides the tip and any other code is checked,
                    // whatever its length.
                    if (Validators.isEmpty(verificationCodeStr)) {
                        verificationTip.setVisibility(View.INVISIBLE);
                    } else {
                        verificationTip.setVisibility(View.VISIBLE);
                        checkVerifyCode();
                    }
                }
            }
        });
        verificationCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // While typing, the code is checked only at exactly 4 characters, for example
                // after the fourth digit; shorter or longer input keeps the previous tip.
                if (Validators.isEmpty(s.toString())) {
                    verificationTip.setVisibility(View.INVISIBLE);
                } else {
                    if (s.toString().length() == 4) {
                        verificationTip.setVisibility(View.VISIBLE);
                        checkVerifyCode();
                    }
                }
            }
        });
        // Labels and the password hint follow the mode; the reset modes ask for a new password in
        // the same field.
        switch (type) {
            case REDISTER:
                registerBtn.setText("注册");
                break;
            case FIND_LONG_PASSWORD:
                password.setHint("请输入新登录密码");
                registerBtn.setText("提交");
                break;
            case FIND_WITHDRAW_PASSWORD:
                password.setHint("请输入新提现密码");
                registerBtn.setText("提交");
                break;
        }
        registerBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final String phoneStr = phone.getText().toString();
                String verificationCodeStr = verificationCode.getText().toString();
                final String passwordStr = password.getText().toString();

                // Returns null after showing a toast when any check fails, so nothing below runs
                // on invalid input.
                Account account = checkParams(phoneStr, verificationCodeStr, passwordStr);

                if (account != null) {
                    WebsiteConfig websiteConfig = WebsiteConfigModel.instance(RegisterActivity.this).getWebsiteConfig(
                            LocalizationHelper.getRegionId());
                    LoginedUser loginedUser = new LoginedUser();
                    loginedUser.setWebsiteConfig(websiteConfig);

                    switch (type) {
                        case REDISTER:
                            RegisterTask registerTask = new RegisterTask(RegisterActivity.this, true);
                            AsyncTaskSuccessCallback<Object> successCallback = new AsyncTaskSuccessCallback<Object>() {
                                @Override
                                public void successCallback(Result<Object> result) {
                                    // 实现注册成功后跳转到登录页面自动填充帐号密码
                                    Intent intent = new Intent();
                                    intent.setClass(RegisterActivity.this, LoginActivity.class);
                                    intent.putExtra("autoLoginUsername", phoneStr);
                                    intent.putExtra("autoLoginPassword", passwordStr);
                                    startActivity(intent);
                                    ToastUtils.displayTextLong(RegisterActivity.this, "注册成功请登录");
                                    finish();
                                }
                            };
                            registerTask.setAsyncTaskSuccessCallback(successCallback);
                            registerTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback<Object>() {
                                @Override
                                public void failCallback(Result<Object> result) {
                                    ToastUtils.displayTextShort(RegisterActivity.this, result.getMessage());
                                }
                            });
                            // The stored code is sent along with the account; checkParams has
                            // already required it to equal the typed code.
                            registerTask.execute(loginedUser, account, phoneNumber2VerifyCodeMap.get(phoneStr));
                            break;
                        case FIND_LONG_PASSWORD:
                            FindLoginPswTask findLoginPswTask = new FindLoginPswTask(RegisterActivity.this, true);
                            AsyncTaskSuccessCallback<String> findLoginPswSuccessCallback = new AsyncTaskSuccessCallback<String>() {
                                @Override
                                public void successCallback(Result<String> result) {
                                    // With a CONTENT value the screen only shows a toast and
                                    // finishes. Otherwise it opens LoginActivity with the phone
                                    // and plain password as auto-login extras.
                                    if (!Validators.isEmpty(content)) {

                                        ToastUtils.displayTextLong(RegisterActivity.this, "找回密码成功");
                                    } else {
                                        Intent intent = new Intent();

                                        intent.putExtra("autoLoginUsername", phoneStr);
                                        intent.putExtra("autoLoginPassword", passwordStr);
                                        intent.setClass(RegisterActivity.this, LoginActivity.class);
                                        ToastUtils.displayTextLong(RegisterActivity.this, "找回密码成功请登录");
                                        startActivity(intent);
                                    }

                                    // When the current user has an account ID, the locally saved
                                    // last-login info and the login-user row for this phone get
                                    // the new password, encoded the same way as the request.
                                    if (!Validators.isEmpty(getLoginedUser().getAccountId())) {
                                        getLoginedUser().setPassword(SecurityUtils.encodeBySelf(passwordStr));
                                        ApplicationConfigHelper.setLastLoginUserInfo(RegisterActivity.this, getLoginedUser());
                                        loginUserDaoAdapter.modifyLoginUserPassword(phoneStr, SecurityUtils.encodeBySelf(passwordStr));
                                    }
                                    // finish runs in both branches, after any local updates.
                                    finish();
                                }
                            };
                            findLoginPswTask.setAsyncTaskSuccessCallback(findLoginPswSuccessCallback);
                            findLoginPswTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback<String>() {
                                @Override
                                public void failCallback(Result<String> result) {
                                    ToastUtils.displayTextShort(RegisterActivity.this, result.getMessage());
                                }
                            });
                            findLoginPswTask.execute(loginedUser, phoneStr, phoneNumber2VerifyCodeMap.get(phoneStr),
                                    SecurityUtils.encodeBySelf(passwordStr));
                            break;
                        case FIND_WITHDRAW_PASSWORD:
                            FindWithdrawPswTask findWithdrawPswTask = new FindWithdrawPswTask(RegisterActivity.this, true);
                            AsyncTaskSuccessCallback<String> findWithdrawPswSuccessCallback = new AsyncTaskSuccessCallback<String>() {
                                @Override
                                public void successCallback(Result<String> result) {
                                    // Updates the local account of the current user with the
                                    // MD5-encoded withdraw password, matching the encoding sent in
                                    // the request below.
                                    Account temp = AccountModel.instance(RegisterActivity.this).getAccountByAccountId(
                                            getLoginedUser().getAccountId());
                                    temp.setDrawPassword(SecurityUtils.encodeByMD5(passwordStr));
                                    accountDaoAdapter.modifyAccount(temp);
                                    ToastUtils.displayTextLong(RegisterActivity.this, "找回提现密码成功");
                                    finish();
                                }
                            };
                            findWithdrawPswTask.setAsyncTaskSuccessCallback(findWithdrawPswSuccessCallback);
                            findWithdrawPswTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback<String>() {
                                @Override
                                public void failCallback(Result<String> result) {
                                    ToastUtils.displayTextShort(RegisterActivity.this, result.getMessage());
                                }
                            });
                            // The withdraw password is sent MD5-encoded, while login passwords
                            // above use encodeBySelf; the Account built by checkParams is not used
                            // in this mode.
                            findWithdrawPswTask.execute(loginedUser, phoneStr, phoneNumber2VerifyCodeMap.get(phoneStr),
                                    SecurityUtils.encodeByMD5(passwordStr));
                            break;
                    }
                }
            }
        });
    }

    /**
     * Returns true only for a non-empty string that passes StringUtil.isPhoneNumber; each failure
     * shows its own toast, so callers need not report it again.
     */
    private boolean checkPhone(String phoneStr) {
        boolean isPhoneValid = false;
        if (Validators.isEmpty(phoneStr)) {
            ToastUtils.displayTextShort(this, "请输入手机号码");
        } else if (!StringUtil.isPhoneNumber(phoneStr)) {
            ToastUtils.displayTextShort(this, "你输入的手机号码有误，请重新输入");
        } else {
            isPhoneValid = true;
        }
        return isPhoneValid;
    }

    /**
     * Reads both fields directly rather than taking arguments. A phone with no stored code, or a
     * code that differs, shows the failure text; a match shows the success text.
     */
    private void checkVerifyCode() {
        String phoneStr = phone.getText().toString();
        String verificationCodeStr = verificationCode.getText().toString();
        if (phoneNumber2VerifyCodeMap.containsKey(phoneStr) && phoneNumber2VerifyCodeMap.get(phoneStr).equals(verificationCodeStr)) {
            TextViewHtmlUtils.setTextByHtml(verificationTip, "<font color='#59ae06'>验证成功</font>");
        } else {
            TextViewHtmlUtils.setTextByHtml(verificationTip, "<font color='#f5696c'>验证失败</font>");
        }
    }

    /**
     * Checks run in a fixed order, and each failure shows one toast and returns null: phone, empty
     * code, code matching the stored one, empty password, then length rules per mode. For example,
     * registering with "abcde" fails at length 5, and a withdraw password of "12345a" fails the
     * number check. Only full success returns an Account, whose password is always encoded with
     * encodeBySelf.
     */
    private Account checkParams(String phoneStr, String verificationCodeStr, String passwordStr) {
        Account account = null;
        boolean isPhoneNumber = checkPhone(phoneStr);
        if (isPhoneNumber) {
            if (Validators.isEmpty(verificationCodeStr)) {
                ToastUtils.displayTextShort(this, "请输入验证码");
            } else if (phoneNumber2VerifyCodeMap.containsKey(phoneStr)
                    && phoneNumber2VerifyCodeMap.get(phoneStr).equals(verificationCodeStr)) {
                if (Validators.isEmpty(passwordStr)) {
                    ToastUtils.displayTextShort(this, "请输入密码");
                } else {
                    switch (type) {
                        case REDISTER:
                        case FIND_LONG_PASSWORD:
                            // Login passwords must be 6 to 12 characters long, both limits
                            // included.
                            if (passwordStr.length() > 12 || passwordStr.length() < 6) {
                                ToastUtils.displayTextShort(this, "密码支持6-12位字符，请重新输入！");
                                return account;
                            }
                            break;
                        case FIND_WITHDRAW_PASSWORD:
                            // Both length tests together require exactly 6 characters, and all of
                            // them must pass Validators.isNumber.
                            if (passwordStr.length() > 6 || passwordStr.length() < 6 || !Validators.isNumber(passwordStr)) {
                                ToastUtils.displayTextShort(this, "提现密码要求6位数字，请重新输入！");
                                return account;
                            }
                            break;
                    }

                    account = new Account();
                    account.setPassword(SecurityUtils.encodeBySelf(passwordStr));
                    account.setPhone(phoneStr);
                }
            } else {
                ToastUtils.displayTextShort(this, "验证码错误");
            }
        }
        return account;
    }

}
