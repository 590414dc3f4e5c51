/*
 * Collects a withdrawal of the user's balance to a bank card or an Alipay account and passes it to
 * WithdrawCodeActivity. A GetBalanceTask fills account and the amount views. The two radio
 * listeners set isSelectedPosition, then setRadioSelected and showWithdrawType adjust the radios
 * and fields to match. The Next button copies the inputs into fields and validates them with
 * checkParams against the selected type and the balance. It then opens SetWithdrawPswActivity for
 * a result when no draw password exists, or starts the code screen; onActivityResult finishes that
 * detour with the saved inputs, and onResume refreshes the draw password from AccountModel.
 */
package com.selmelia.wpchat.nbrrt.android.activity.money;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.nbrrt.android.BaseTitleActivity;
import com.selmelia.wpchat.nbrrt.android.R;
import com.selmelia.wpchat.nbrrt.android.activity.profile.SetWithdrawPswActivity;
import com.selmelia.wpchat.nbrrt.android.asynctask.user.GetBalanceTask;
import com.selmelia.wpchat.nbrrt.android.entity.Account;
import com.selmelia.wpchat.nbrrt.android.model.user.AccountModel;
import com.selmelia.wpchat.nbrrt.android.util.StringUtil;

import org.apache.commons.lang.StringUtils;

/***
 * 提现
 */
public class WithdrawActivity extends BaseTitleActivity {

    @InjectView(R.id.totalAmount)
    private TextView totalAmount;
    @InjectView(R.id.exchangeAmount)
    private TextView exchangeAmount;
    @InjectView(R.id.withdrawNumInput)
    private EditText withdrawNumInput;
    @InjectView(R.id.selectBankCardRadio)
    private RadioButton selectBankCardRadio;
    @InjectView(R.id.selectAlipayRadio)
    private RadioButton selectAlipayRadio;
    @InjectView(R.id.bankCardInput)
    private EditText bankCardInput;
    @InjectView(R.id.alipayInput)
    private EditText alipayInput;
    @InjectView(R.id.bankAccountNameInput)
    private EditText bankAccountNameInput;
    @InjectView(R.id.bankNameInput)
    private EditText bankNameInput;
    @InjectView(R.id.nextBtn)
    private Button nextBtn;

    /**
     * The balance in display units as text, e.g. "12.5" for a stored balance of 1250; it fills
     * both amount views.
     */
    private String moneyStr;
    
    /**
     * Null until the balance task succeeds; checkParams and onResume both test for null before
     * using it.
     */
    private Account account;
    
    /**
     * These five fields hold the inputs captured on the last Next tap, so onActivityResult can
     * build the same intent from them after the password screen returns.
     */
    private String bankCardStr;
    
    private String bankAccountName;
    
    private String bankName;
    
    private String alipayInputStr;

    private String withdrawNumStr;

    /**银行卡*/
    public static final int DRAW_TYPE_BANKCARD = 1;

    /**支付宝*/
    public static final int DRAW_TYPE_ALIPAY = 0;
    
    //DRAW_TYPE_ALIPAY：表示选择支付宝
    //DRAW_TYPE_BANKCARD：表示选择银行卡
    //-1：表示未选择
    private int isSelectedPosition = -1;
    
    /**
     * Request code passed to startActivityForResult for the password-setup screen and matched in
     * onActivityResult.
     */
    private static final int REQUEST_WITHDRAWPASSWORD = 1;
    
    @Override
    protected TitleBarWraper initTitle() {

        return new TitleBarWraper("提现", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WithdrawActivity.this.finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.withdraw);

        initWidgits();
    }
    
    private void initWidgits() {
        GetBalanceTask getBalanceTask = new GetBalanceTask(this);
        getBalanceTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<Object>() {
            @Override
            public void successCallback(Result<Object> result) {
                account = AccountModel.instance(WithdrawActivity.this).getAccountByAccountId(getLoginedUser().getAccountId());
                // Dividing by 100.0 turns a stored 1250 into "12.5"; the same string fills both
                // the total and the exchange amount.
                moneyStr = String.valueOf(account.getBalance()/100.0);
                totalAmount.setText(moneyStr + "个" + getResources().getString(R.string.wan_peng_b));
                exchangeAmount.setText(moneyStr + "元");
            }
        });
        // The task runs asynchronously, so account stays null and the amount views stay unset
        // until its callback runs.
        getBalanceTask.execute(getLoginedUser());

        // Bank card entry stays disabled until a withdrawal type is picked; setRadioSelected
        // enables the matching field.
        bankCardInput.setEnabled(false);
        selectBankCardRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the checked event is acted on; when setRadioSelected unchecks the other
                // radio, this listener fires with false and does nothing, so no loop occurs.
                if (isChecked) {
                    isSelectedPosition = DRAW_TYPE_BANKCARD;
                    setRadioSelected();
                    showWithdrawType(isSelectedPosition);
                }
            }
        });
        
        selectAlipayRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isSelectedPosition = DRAW_TYPE_ALIPAY;
                    setRadioSelected();
                    showWithdrawType(isSelectedPosition);
                }
            }
        });
        
        withdrawNumInput.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after)
            {
            }

            public void afterTextChanged(Editable s)
            {
            }
        });

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All inputs are copied into fields before validation so the password-setup path
                // can reuse them in onActivityResult.
                bankCardStr = bankCardInput.getText().toString();
                alipayInputStr = alipayInput.getText().toString();
                withdrawNumStr = withdrawNumInput.getText().toString();
                bankAccountName = bankAccountNameInput.getText().toString();
                bankName = bankNameInput.getText().toString();
                if (checkParams(bankCardStr, alipayInputStr, withdrawNumStr, bankAccountName, bankName)) {
                    // An empty draw password sends the user to set one and waits for a result;
                    // otherwise the withdrawal goes straight to WithdrawCodeActivity.
                    if (StringUtils.isEmpty(account.getDrawPassword())) {//没有提现密码
                        ToastUtils.displayTextShort(WithdrawActivity.this, "您还未设置提现密码，为了您的账户安全，请到个人信息中设置！");
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        intent.putExtra("content", "SetWithdrawPsw");
                        intent.setClass(WithdrawActivity.this, SetWithdrawPswActivity.class);
                        startActivityForResult(intent, REQUEST_WITHDRAWPASSWORD);
                    }
                    else{
                        // amount is the raw input in whole units, payAccount is the card or Alipay
                        // account for the selected type, and the holder and bank name are added
                        // only for bank card.
                        Intent intent = new Intent();
                        intent.putExtra("amount", withdrawNumStr);
                        if(isSelectedPosition == DRAW_TYPE_BANKCARD){
                            intent.putExtra("payAccount", bankCardStr);
                            intent.putExtra("bankAccountName", bankAccountName);
                            intent.putExtra("bankName", bankName);
                        }else if(isSelectedPosition == DRAW_TYPE_ALIPAY){
                            intent.putExtra("payAccount", alipayInputStr);
                        }
                        // drawType carries DRAW_TYPE_BANKCARD (1) or DRAW_TYPE_ALIPAY (0);
                        // checkParams has already rejected -1.
                        intent.putExtra("drawType", isSelectedPosition);
                        intent.setClass(WithdrawActivity.this, WithdrawCodeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        startActivity(intent);
                    }
                }
            }
        });
    }
    
    /**
     * 将指定位置选中
     */
    private void setRadioSelected(){
        // The radios are synced by hand: the chosen one is checked and the other unchecked, the
        // chosen input is enabled and focused, and the other input is disabled and emptied.
        switch (isSelectedPosition) {
        case DRAW_TYPE_ALIPAY:
            selectBankCardRadio.setChecked(false);
            selectAlipayRadio.setChecked(true);
            bankCardInput.setEnabled(false);
            alipayInput.setEnabled(true);
            alipayInput.requestFocus();
            bankCardInput.setText("");
            break;
        case DRAW_TYPE_BANKCARD:
            selectBankCardRadio.setChecked(true);
            selectAlipayRadio.setChecked(false);
            bankCardInput.setEnabled(true);
            bankCardInput.requestFocus();
            alipayInput.setEnabled(false);
            alipayInput.setText("");
            break;
        default:
            selectBankCardRadio.setChecked(false);
            selectBankCardRadio.setChecked(false);
            bankCardInput.setEnabled(false);
            alipayInput.setEnabled(false);
            bankCardInput.setFocusable(false);
            break;
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return continues; for the password request it launches
        // WithdrawCodeActivity with the inputs captured on the Next tap plus the "content" extra
        // returned by the password screen.
        if(resultCode == RESULT_OK){
            String content = data.getStringExtra("content");
            switch (requestCode) {
            case REQUEST_WITHDRAWPASSWORD:
                Intent intent = new Intent();
                intent.putExtra("amount", withdrawNumStr);
                if(isSelectedPosition == DRAW_TYPE_BANKCARD){
                    intent.putExtra("payAccount", bankCardStr);
                    intent.putExtra("bankAccountName", bankAccountName);
                    intent.putExtra("bankName", bankName);
                }else if(isSelectedPosition == DRAW_TYPE_ALIPAY){
                    intent.putExtra("payAccount", alipayInputStr);
                }
                intent.putExtra("drawType", isSelectedPosition);
                intent.putExtra("content", content);
                intent.setClass(WithdrawActivity.this, WithdrawCodeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                startActivity(intent);
                break;
            default:
                break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    /***检查参数
     * @param bankCardStr 银行卡账号
     * @param alipayInputStr 支付宝账号
     * @param withdrawNumStr 提现金额
     * @param bankAccountName 开户人姓名
     * @param bankName 开户银行
     * @return 参数是否正确
     */
    private boolean checkParams(String bankCardStr, String alipayInputStr, String withdrawNumStr, String bankAccountName, String bankName){
        // The checks for the selected method run first, and the amount checks below run only if
        // those passed, so at most one toast is shown per tap.
        boolean isCorrectParam = true;
        switch (isSelectedPosition) {
        case -1://未选择提现方式
            isCorrectParam = false;
            ToastUtils.displayTextShort(this, "请选择提现方式");
            break;
        case DRAW_TYPE_ALIPAY://支付宝
            if(Validators.isEmpty(alipayInputStr)){
                isCorrectParam = false;
                ToastUtils.displayTextShort(this, "请输入支付宝账号");
            }else if(!StringUtil.isPhoneNumber(alipayInputStr) && !Validators.isEmail(alipayInputStr)){
                isCorrectParam = false;
                ToastUtils.displayTextShort(this, "支付宝帐号是手机号码或邮箱地址，请重新输入");
            }
            break;
        case DRAW_TYPE_BANKCARD://银行卡
        	// The bank checks go in order holder name, card number, bank name, and stop at the
        	// first empty one.
        	if(Validators.isEmpty(bankAccountName)){
				isCorrectParam = false;
				ToastUtils.displayTextShort(this,getString(R.string.shu_ru_khxm));
        	}else if(Validators.isEmpty(bankCardStr)){
        		isCorrectParam = false;
				ToastUtils.displayTextShort(this,"请输入银行卡账号");
        	}else if(Validators.isEmpty(bankName)){
        		isCorrectParam = false;
        		ToastUtils.displayTextShort(this,getString(R.string.shu_ru_khyhzh));
        	}
            break;
        default:
            break;
        }
        if(isCorrectParam){//选中提现方式才进行下面的验证
            if(Validators.isEmpty(withdrawNumStr)){
                isCorrectParam = false;
                ToastUtils.displayTextShort(this, "请输入提现金额");
            }else if(Long.parseLong(withdrawNumStr) <= 0){
                isCorrectParam = false;
                ToastUtils.displayTextShort(this, "提现金额不能为0");
            }else if(account == null){
                isCorrectParam = false;
                ToastUtils.displayTextShort(this, "获取余额失败，请返回后重试");
            }else if(Long.parseLong(withdrawNumStr) * 100 > account.getBalance()){
                isCorrectParam = false;
                ToastUtils.displayTextShort(this, "没有足够的金额可以提现哦");
            }
        }
        return isCorrectParam;
    }
    
    /**显示指定提现类型布局
     * @param type 提现类型
     */
    private void showWithdrawType(int type){
        // Only the fields for the chosen type are visible: Alipay shows one account field, and
        // bank card shows card, holder name and bank name. Any other value leaves visibility
        // unchanged.
        switch (type) {
        case DRAW_TYPE_ALIPAY:
            bankCardInput.setVisibility(View.GONE);
            bankAccountNameInput.setVisibility(View.GONE);
            bankNameInput.setVisibility(View.GONE);
            alipayInput.setVisibility(View.VISIBLE);
            break;
        case DRAW_TYPE_BANKCARD:
            bankCardInput.setVisibility(View.VISIBLE);
            bankAccountNameInput.setVisibility(View.VISIBLE);
            bankNameInput.setVisibility(View.VISIBLE);
            alipayInput.setVisibility(View.GONE);
            break;
        default:
            break;
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // After a return from the password-setup screen, the draw password is copied from
        // AccountModel into the loaded account so the next Next tap sees it; the other account
        // fields keep their loaded values.
        if(account != null){
            Account temp = AccountModel.instance(this).getAccountByAccountId(getLoginedUser().getAccountId());
            if(temp != null){
                account.setDrawPassword(temp.getDrawPassword());
            }
        }
    }
}
