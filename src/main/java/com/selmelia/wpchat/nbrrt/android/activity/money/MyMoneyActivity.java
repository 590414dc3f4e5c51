/*
 * Shows the user's balance, recharge and withdraw entry points, and a list of consumption records.
 * On create, a GetBalanceTask runs and its success callback reads the account from AccountModel to
 * fill moneyNum. Both buttons open other screens. The list adapter is bound to consumerDetailList,
 * and records are fetched by getGetConsumerDetail, which onResume calls again so the list reloads
 * whenever the screen comes back to the front.
 */
package com.selmelia.wpchat.nbrrt.android.activity.money;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskFailCallback;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.textviewhtml.TextViewHtmlUtils;
import com.selmelia.wpchat.nbrrt.android.BaseTitleActivity;
import com.selmelia.wpchat.nbrrt.android.R;
import com.selmelia.wpchat.nbrrt.android.adapter.money.ConsumerDetailAdapter;
import com.selmelia.wpchat.nbrrt.android.asynctask.money.GetConsumerDetailTask;
import com.selmelia.wpchat.nbrrt.android.asynctask.user.GetBalanceTask;
import com.selmelia.wpchat.nbrrt.android.entity.Account;
import com.selmelia.wpchat.nbrrt.android.entity.ConsumerDetail;
import com.selmelia.wpchat.nbrrt.android.model.user.AccountModel;
import com.selmelia.wpchat.nbrrt.android.pay.PayActivity;

import java.util.ArrayList;
import java.util.List;

/***
 * 我的余额及消费明细
 */
public class MyMoneyActivity extends BaseTitleActivity {
    @InjectView(R.id.moneyNum)
    private TextView moneyNum;
    @InjectView(R.id.rechargeBtn)
    private Button rechargeBtn;
    @InjectView(R.id.withdrawBtn)
    private Button withdrawBtn;
    @InjectView(R.id.consumerDetailsListView)
    private ListView consumerDetailsListView;
    
    private ConsumerDetailAdapter consumerDetailAdapter;
    /**
     * Handed to the adapter when it is built; each successful fetch replaces this list as a whole
     * rather than editing it in place.
     */
    private List<ConsumerDetail> consumerDetailList = new ArrayList<ConsumerDetail>();
    
    /**
     * Starts as an empty Account so the field is non-null before the balance task first succeeds;
     * the model lookup in the callback replaces it.
     */
    private Account account = new Account();
    
    @Override
    protected TitleBarWraper initTitle() {

        return new TitleBarWraper("我的" + getResources().getString(R.string.wan_peng_b), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MyMoneyActivity.this.finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_money);
        initWidgits();
    }
    
    private void initWidgits() {
        GetBalanceTask getBalanceTask = new GetBalanceTask(this);
        getBalanceTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<Object>() {
            @Override
            public void successCallback(Result<Object> result) {
                // The callback ignores the task's result value and reads the account back from
                // AccountModel by the logged-in user's account id.
                account = AccountModel.instance(MyMoneyActivity.this).getAccountByAccountId(getLoginedUser().getAccountId());
                // The stored balance is divided by 100.0 for display, e.g. 1250 shows as 12.5.
                TextViewHtmlUtils.setTextByHtml(moneyNum, 
                        "<font color='#59ae06'>" + (account.getBalance() / 100.0) + "个" + "</font>");
            }
        });
        getBalanceTask.execute(getLoginedUser());

        rechargeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.setClass(MyMoneyActivity.this, PayActivity.class);
                startActivity(intent);
            }
        });
        withdrawBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.setClass(MyMoneyActivity.this, WithdrawActivity.class);
                startActivity(intent);
            }
        });
        
        // Zero divider height keeps rows flush; the adapter must be set before
        // getGetConsumerDetail runs, since its success callback calls notifyDataSetChanged on it.
        consumerDetailsListView.setDividerHeight(0);
        consumerDetailAdapter = new ConsumerDetailAdapter(this, consumerDetailList);
        consumerDetailsListView.setAdapter(consumerDetailAdapter);
        
        getGetConsumerDetail();
    }
    
    /**
     * 消费详情
     */
    private void getGetConsumerDetail() {
        // A new task with its own callbacks is created on every call, so the calls from onCreate
        // and onResume each issue a separate request.
        GetConsumerDetailTask getConsumerDetailTask = new GetConsumerDetailTask(this, false);
        getConsumerDetailTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<List<ConsumerDetail>>() {

            @Override
            public void successCallback(Result<List<ConsumerDetail>> result) {
                // The new list is handed to the adapter explicitly because the adapter was built
                // with the earlier list object, and reassigning this field does not change that.
                consumerDetailList = result.getValue();
                consumerDetailAdapter.notifyDataSetChanged(consumerDetailList);
            }
        });
        
        getConsumerDetailTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback<List<ConsumerDetail>>() {

            @Override
            public void failCallback(Result<List<ConsumerDetail>> reuslt) {
                // On failure the current list stays as it was and only the task's message is
                // shown.
                ToastUtils.displayTextShort(MyMoneyActivity.this, reuslt.getMessage());
            }
        });
        getConsumerDetailTask.execute(getLoginedUser());
    }
    
    @Override
    protected void onResume() {
        // onResume also runs right after onCreate, so the records are fetched here on first
        // display as well, and returning from the recharge or withdraw screens refreshes the list.
        getGetConsumerDetail();
        super.onResume();
    }
}
