/*
 * Lets the signed-in user change either the login password or the withdrawal password, chosen by
 * the integer "type" extra (0 or 1). The title bar's confirm button reads the three fields and
 * validates them in isContentLegal against the stored current value held in contextText. It then
 * encodes the new value and hands it to ModifyAccountTask, whose success callback writes the value
 * into local state and storage and closes the screen with RESULT_OK. contextText is reloaded in
 * onResume from the logged-in user or the account row, so it follows stored data each time the
 * screen comes to the foreground. A link opens RegisterActivity to recover a forgotten password.
 */
package com.selmelia.wpchat.nbrrt.android.activity.profile;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskFailCallback;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.nbrrt.android.BaseTitleActivity;
import com.selmelia.wpchat.nbrrt.android.R;
import com.selmelia.wpchat.nbrrt.android.activity.RegisterActivity;
import com.selmelia.wpchat.nbrrt.android.asynctask.user.ModifyAccountTask;
import com.selmelia.wpchat.nbrrt.android.db.AccountDaoAdapter;
import com.selmelia.wpchat.nbrrt.android.db.LoginUserDaoAdapter;
import com.selmelia.wpchat.nbrrt.android.entity.Account;
import com.selmelia.wpchat.nbrrt.android.helper.ApplicationConfigHelper;
import com.selmelia.wpchat.nbrrt.android.model.user.AccountModel;
import com.selmelia.wpchat.nbrrt.android.util.SecurityUtils;

import java.util.Timer;
import java.util.TimerTask;

public class ModifyPwdActivity extends BaseTitleActivity {
    @InjectView(R.id.oldPswEditText)
    private EditText oldPswEditText;
    @InjectView(R.id.newPsw1EditText)
    private EditText newPsw1EditText;
    @InjectView(R.id.newPsw2EditText)
    private EditText newPsw2EditText;
    @InjectView(R.id.findCodeTextView)
    private TextView findCodeTextView;

    private AccountDaoAdapter accountDaoAdapter;
    private LoginUserDaoAdapter loginUserDaoAdapter;

    /**
     * Placeholder until onCreate replaces it with the account loaded by the logged-in user's
     * account id; the success callback changes and saves this object.
     */
    private Account account = new Account();

    /**
     * 0 means login password and 1 means withdrawal password, matching MODIFY_PASSWORD and
     * MODIFY_WITHDRAWWORD; it is assigned only in initTitle.
     */
    private int type;
    public static final String TYPE = "type";
    public static final int MODIFY_PASSWORD = 0;
    public static final int MODIFY_WITHDRAWWORD = 1;
    public static final String WITHDRAWPASSWORD = "drawpassword";
    public static final String PASSWORD = "password";
    private String oldPassword;
    private String newPassword1;
    private String newPassword2;

    /**
     * Encoded new password, set in the confirm handler and read again later by the asynchronous
     * success callback.
     */
    private String text = "";

    public static final String CONTENT = "content";
    /**
     * Stored current credential that the old-password entry is checked against: the self-encoded
     * login password for type 0, the MD5 withdrawal hash for type 1. initWidgets seeds it from the
     * CONTENT extra, but onResume runs after onCreate and overwrites it for both types.
     */
    private String contextText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_pwd);

        // Loaded before the task can run, so the success callback has the phone number and account
        // row it updates.
        account = AccountModel.instance(this).getAccountByAccountId(getLoginedUser().getAccountId());
        accountDaoAdapter = new AccountDaoAdapter();
        loginUserDaoAdapter = new LoginUserDaoAdapter();
        initWidgets();

    }

    @Override
    protected TitleBarWraper initTitle() {
        // Reading type here makes it available to initWidgets and isContentLegal; a missing extra
        // defaults to 0, the login password.
        type = getIntent().getIntExtra(TYPE, 0);
        String title = "";
        if (type == 0) {
            title = "修改密码";
        } else if (type == 1) {
            title = "修改提现密码";
        }

        return new TitleBarWraper(title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // step 1: 隐藏输入法
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                // step 2: 检查输入
                oldPassword = oldPswEditText.getText().toString();
                newPassword1 = newPsw1EditText.getText().toString();
                newPassword2 = newPsw2EditText.getText().toString();
                Boolean isSave = isContentLegal(oldPassword, newPassword1, newPassword2);

                if (isSave) {
                    // When the old and new values are equal, the task is skipped and only a
                    // success toast is shown; no result is set and the screen stays open.
                    if (!oldPassword.equals(newPassword2)) {
                        String updateStr = "";
                        // Login passwords use the reversible self encoding and withdrawal
                        // passwords a one-way MD5 hash, which is why isContentLegal decodes for
                        // one case and hashes for the other.
                        if (type == 0) {
                            updateStr = PASSWORD;
                            text = SecurityUtils.encodeBySelf(newPassword2);
                        } else if (type == 1) {
                            updateStr = WITHDRAWPASSWORD;
                            text = SecurityUtils.encodeByMD5(newPassword2);
                        }
                        ModifyAccountTask modifyAccountTask = new ModifyAccountTask(ModifyPwdActivity.this, true);

                        modifyAccountTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<Object>() {

                            @Override
                            public void successCallback(Result<Object> result) {
                                // Type 0 updates four copies: the account object, the logged-in
                                // user, the last-login config entry and the stored login row keyed
                                // by phone. Type 1 writes the whole account row back with its new
                                // withdrawal hash.
                                if (type == 0) {
                                    account.setPassword(text);
                                    getLoginedUser().setPassword(text);
                                    ApplicationConfigHelper.setLastLoginUserInfo(ModifyPwdActivity.this, getLoginedUser());
                                    loginUserDaoAdapter.modifyLoginUserPassword(account.getPhone(), text);
                                } else if (type == 1) {
                                    account.setDrawPassword(text);
                                    accountDaoAdapter.modifyAccount(account);
                                }
                                ToastUtils.displayTextLong(ModifyPwdActivity.this, "修改成功");
                                setResult(RESULT_OK, getIntent());
                                finish();
                            }

                        });

                        modifyAccountTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback<Object>() {
                            @Override
                            public void failCallback(Result<Object> result) {
                                ToastUtils.displayTextLong(ModifyPwdActivity.this, "修改失败");
                            }
                        });
                        // The task receives the logged-in user, the encoded value and the name of
                        // the credential being changed.
                        modifyAccountTask.execute(getLoginedUser(), text, updateStr);
                    } else {
                        ToastUtils.displayTextShort(ModifyPwdActivity.this, "修改成功");
                    }
                }
            }
        });
    }

    private void initWidgets() {
        contextText = getIntent().getStringExtra(CONTENT);
        // The recovery intent is built once and reused on every click. Type 0 sends
        // RegisterActivity type 1 plus a content marker naming this screen, and type 1 sends type
        // 2 only; this relies on type already being set by initTitle.
        final Intent intent = new Intent();
        intent.setClass(this, RegisterActivity.class);
        if (type == 0) {
            findCodeTextView.setText(Html.fromHtml("<u>找回密码</u>"));
            intent.putExtra("type", 1);
            intent.putExtra("content", "ModifyPwdActivity");
        } else if (type == 1) {
            findCodeTextView.setText(Html.fromHtml("<u>找回提现密码</u>"));
            intent.putExtra("type", 2);
        }
        findCodeTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(intent);
            }
        });

        // 显示键盘 延迟弹出键盘
        Timer timer = new Timer();
        // After a 200 ms delay the soft keyboard is toggled so the user can start typing; a toggle
        // closes it if it is already showing.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 200);
    }

    /**
     * Checks run in order and stop at the first failure, each with its own toast: all three fields
     * non-empty, the two new entries equal, the old entry matching contextText, then the format of
     * the new value.
     */
    private Boolean isContentLegal(String oldPassword, String newPassword1, String newPassword2) {
        if (Validators.isEmpty(oldPassword)) {
            ToastUtils.displayTextShort(this, "请输入当前密码");
            return false;
        } else if (Validators.isEmpty(newPassword1)) {
            ToastUtils.displayTextShort(this, "请输入新密码");
            return false;
        } else if (Validators.isEmpty(newPassword2)) {
            ToastUtils.displayTextShort(this, "请输入确认密码");
            return false;
        } else if (!newPassword1.equals(newPassword2)) {
            ToastUtils.displayTextShort(this, "两次输入的新密码不一致");
            return false;
        } else {
            if (type == 0) {
                // 验证解密后的密码是不是一样
                if (!SecurityUtils.decodeBySelf(contextText).equals(oldPassword)) {
                    ToastUtils.displayTextShort(this, "输入的当前密码有误");
                    return false;
                }
                // Length must be 6 to 12 inclusive: "abc12" (5 characters) and any 13-character
                // entry are rejected, while "abc123" passes.
                if (newPassword1.length() > 12 || newPassword1.length() < 6) {
                    ToastUtils.displayTextShort(this, "密码支持6-12位字符，请重新输入！");
                    return false;
                }

            } else if (type == 1) {
                // Here the typed old password is hashed and compared with the stored hash, not
                // decoded.
                if (!contextText.equals(SecurityUtils.encodeByMD5(oldPassword))) {
                    ToastUtils.displayTextShort(this, "输入的当前密码有误");
                    return false;
                }
                // The two length tests together demand exactly six characters, which isNumber must
                // also accept: "123456" passes, while "12345" and "1234567" fail on length.
                if (newPassword1.length() > 6 || newPassword1.length() < 6 || !Validators.isNumber(newPassword1)) {
                    ToastUtils.displayTextShort(this, "提现密码要求6位数字，请重新输入！");
                    return false;
                }
            }
            return true;
        }
    }

    @Override
    protected void onResume() {
        // Re-reads the account on every resume, such as after returning from the recovery screen,
        // so the check uses the currently stored withdrawal hash.
        Account temp = AccountModel.instance(this).getAccountByAccountId(getLoginedUser().getAccountId());

        if (type == 0) {
            contextText = getLoginedUser().getPassword();
        } else if (type == 1) {
            contextText = temp.getDrawPassword();
        }
        super.onResume();
    }

}
