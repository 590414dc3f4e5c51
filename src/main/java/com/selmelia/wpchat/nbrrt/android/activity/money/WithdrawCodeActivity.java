/*
 * Collects the withdrawal password for a withdrawal whose amount, paying account and draw type
 * arrive as intent extras, and checks it locally against the stored account before submitting a
 * WithdrawTask. The extras are read once in initWidgits. The button listener reloads the account
 * on every press, so checkParam always compares against current data, and only a passing check
 * starts the task. On success the local balance is reduced, a balance-change broadcast is sent,
 * and this screen and the earlier withdraw and money screens are closed. On failure the task's
 * message is shown.
 */
package com.selmelia.wpchat.nbrrt.android.activity.money;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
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
import com.selmelia.wpchat.nbrrt.android.asynctask.money.WithdrawTask;
import com.selmelia.wpchat.nbrrt.android.entity.Account;
import com.selmelia.wpchat.nbrrt.android.model.ActivityManager;
import com.selmelia.wpchat.nbrrt.android.model.user.AccountModel;
import com.selmelia.wpchat.nbrrt.android.util.MoneyUtils;
import com.selmelia.wpchat.nbrrt.android.util.SecurityUtils;

import java.util.Timer;
import java.util.TimerTask;

public class WithdrawCodeActivity extends BaseTitleActivity {

    /**
     * Intent extra key for text that pre-fills the password field; an empty or missing value
     * leaves the field blank.
     */
    public static final String CONTENT = "content";

    @InjectView(R.id.nextBtn)
    private Button nextBtn;

    @InjectView(R.id.withdrawAmount)
    private TextView withdrawAmount;

    @InjectView(R.id.withdrawCodeInput)
    private EditText withdrawCodeInput;

    /**
     * Loaded on each button press, before checkParam runs, because checkParam reads its stored
     * draw password.
     */
    private Account account;

    /**
     * Filled only when drawType is 1; otherwise both stay null and are passed to the task as null.
     */
    String bankAccountName;
    String bankName;

    @Override
    protected TitleBarWraper initTitle() {
        return new TitleBarWraper("输入提现密码", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.withdraw_code);
        initWidgits();
    }

    /**
     * amount is a yuan string: it is shown with a 元 suffix and converted to points both for the
     * task and for the local balance update. drawType is 0 when the extra is missing.
     */
    private void initWidgits() {
        final String amount = getIntent().getStringExtra("amount");
        final String payAccount = getIntent().getStringExtra("payAccount");
        final int drawType = getIntent().getIntExtra("drawType", 0);
        String content = getIntent().getStringExtra(WithdrawCodeActivity.CONTENT);

        // 银行卡提现
        if (1 == drawType) {
            bankAccountName = getIntent().getStringExtra("bankAccountName");
            bankName = getIntent().getStringExtra("bankName");
        }

        withdrawAmount.setText(amount + "元");

        if (!Validators.isEmpty(content)) {
            withdrawCodeInput.setText(content);
        }

        // 延迟弹出键盘
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 200);

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                account = AccountModel.instance(WithdrawCodeActivity.this).getAccountByAccountId(getLoginedUser().getAccountId());

                String withdrawCode = withdrawCodeInput.getText().toString();

                // Nothing is sent unless the input is non-empty and its MD5 matches the stored
                // draw password.
                if (checkParam(withdrawCode)) {

                    // step 1: 转账

                    WithdrawTask withdrawTask = new WithdrawTask(WithdrawCodeActivity.this);

                    withdrawTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<String>() {

                        @Override
                        public void successCallback(Result<String> reuslt) {

                            // step 2,转账申请成功后，更改余额
                            Intent intent = new Intent();
                            intent.setClass(WithdrawCodeActivity.this, WithdrawSuccessActivity.class);
                            intent.setFlags(262144);
                            startActivity(intent);

                            // The local balance drops by the same converted amount sent to the
                            // task, so it follows the withdrawal without a reload; the broadcast
                            // then tells listeners to refresh.
                            AccountModel.instance(WithdrawCodeActivity.this).minusBalanceByAccountId(getLoginedUser().getAccountId(), MoneyUtils.amountStrToPoint(amount));

                            sendBroadcast(new Intent("notice.to.modifybalance"));

                            finish();

                            // Closing the earlier withdraw and money screens leaves the success
                            // screen without them beneath it.
                            ActivityManager.finishActivity(WithdrawActivity.class);
                            ActivityManager.finishActivity(MyMoneyActivity.class);

                        }

                    });

                    withdrawTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback<String>() {

                        @Override
                        public void failCallback(Result<String> result) {
                            ToastUtils.displayTextShort(WithdrawCodeActivity.this, result.getMessage());
                        }
                    });

                    // WithdrawTask takes its arguments in this order: user, paying account, amount
                    // in points as a string, draw type, plain password, then the two bank fields.
                    withdrawTask.execute(getLoginedUser(), payAccount, MoneyUtils.amountStrToPointStr(amount), drawType, withdrawCode, bankAccountName, bankName);
                }
            }
        });
    }

    /**
     * Returns true only when the input is non-empty and its MD5 hash equals account's draw
     * password. Each failure shows its own toast and returns false. account must be loaded first,
     * as the click handler does.
     */
    private boolean checkParam(String withdrawCode) {
        boolean result = false;
        if (Validators.isEmpty(withdrawCode)) {
            ToastUtils.displayTextShort(this, "请输入提现密码");
        } else if (!SecurityUtils.encodeByMD5(withdrawCode).equals(account.getDrawPassword())) {
            ToastUtils.displayTextShort(this, "提现密码有误，请重新输入！");
        } else {
            result = true;
        }
        return result;
    }

}
