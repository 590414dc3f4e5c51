/*
 * Shows the recharge screen, where picking a row in the list sets selectedNum and pressing the
 * button turns that value into a payment request. The click handler checks the amount and builds a
 * ClientPayConfig from the logged-in user's web server. It then attaches a callback, signs the
 * amount and account id, and starts AlipayClient.pay. On success the callback credits the local
 * balance in fen and broadcasts a balance-change action.
 */
package com.selmelia.wpchat.nbrrt.android.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.nbrrt.android.BaseTitleActivity;
import com.selmelia.wpchat.nbrrt.android.R;
import com.selmelia.wpchat.nbrrt.android.adapter.money.RechargeAdapter;
import com.selmelia.wpchat.nbrrt.android.model.user.AccountModel;
import com.selmelia.wpchat.nbrrt.android.pay.api.AlipayClient;
import com.selmelia.wpchat.nbrrt.android.pay.api.PayCallBack;
import com.selmelia.wpchat.nbrrt.android.pay.api.PayResult;
import com.selmelia.wpchat.nbrrt.android.pay.util.http.RequestParams;
import com.selmelia.wpchat.nbrrt.android.util.SecurityUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 充值界面
 */
public class PayActivity extends BaseTitleActivity {

    public final String MONEY_NAME = "朋币";
    /**
     * The two arrays run in parallel, one entry per list row, and the last row is blank in both.
     */
    private final String[] rechargeType = new String[] { "5元", "10元", "20元", "50元", "100元", "" };
    private final String[] rechargeNum = new String[] { "5个" + MONEY_NAME, "10个" + MONEY_NAME, "20个" + MONEY_NAME, "50个" + MONEY_NAME,
            "100个" + MONEY_NAME, "" };
    private RechargeAdapter rechargeAdapter;
    @InjectView(R.id.rechargeListView)
    private ListView rechargeListView;
    @InjectView(R.id.rechargeBtn)
    private Button rechargeBtn;
    /**
     * Starts at 20, so pressing the button without picking a row pays 20 yuan.
     */
    private String selectedNum = "20";

    @Override
    protected TitleBarWraper initTitle() {
        return new TitleBarWraper("充值", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.recharge);
        this.initWidgits();
    }

    /**
     * 初始化控件
     */
    private void initWidgits() {
        rechargeListView.setDividerHeight(0);
        rechargeAdapter = new RechargeAdapter(this, rechargeType, rechargeNum, new RechargeAdapter.SelectedItemListener() {
            @Override
            public void selectedItem(String selectedRechargeNum) {
                if (!Validators.isEmpty(selectedRechargeNum)) {
                    // Passing the value through Long.parseLong drops leading zeros, so "05" is
                    // stored as "5". Text that is not a whole number throws NumberFormatException
                    // here.
                    selectedNum = String.valueOf(Long.parseLong(selectedRechargeNum));
                } else {
                    // An empty selection is kept as it is, so the button check below refuses it.
                    selectedNum = selectedRechargeNum;
                }
            }
        });
        rechargeListView.setAdapter(rechargeAdapter);

        rechargeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("0".equals(selectedNum) || Validators.isEmpty(selectedNum)) { // 防止被故意设置为0，或提交空数据
                    ToastUtils.displayTextShort(PayActivity.this, "最少充值1元");
                    return;
                }

                // A fresh config and callback are built on every press, so the endpoints always
                // follow the current user's website settings.
                String webUrl = getLoginedUser().getWebsiteConfig().getWebServerUrl();
                ClientPayConfig config = new ClientPayConfig(webUrl + "/pay/checkSign.htm", webUrl + "/pay/createOrder.htm");
                config.setPayCallBack(new PayCallBack() {

                    @Override
                    public void onSuccess(Activity c, PayResult result) {
                        Log.v("wpchat", "result:" + result);
                        // The balance is raised by selectedNum times 100, the same fen figure sent
                        // to the server; for "20" this adds 2000.
                        AccountModel.instance(PayActivity.this).addBalanceByAccountId(getLoginedUser().getAccountId(),
                                Long.parseLong(selectedNum) * 100);
                        // The balance-change action is sent so that receivers registered for it
                        // hear of the credit before this screen closes.
                        sendBroadcast(new Intent("notice.to.modifybalance"));
                        ToastUtils.displayTextShort(PayActivity.this, "充值成功");
                        finish();
                    }

                    @Override
                    public void onFailure(Activity c, short errcode) {
                        Log.e("wpchat", "errcode:" + errcode);
                        // A failure leaves the balance and the screen unchanged, so the user can
                        // press again.
                        ToastUtils.displayTextShort(PayActivity.this, "充值失败，请重试");
                    }
                });

                long amount = Long.parseLong(selectedNum) * 100;// 需要充值的金额，单位为分
                Map<String, String> paramsMap = new HashMap<String, String>();
                paramsMap.put("amount", String.valueOf(amount));
                paramsMap.put("accountId", getLoginedUser().getAccountId());
                // The key is computed over the same amount and accountId that are sent below, with
                // the account id as the second input. Changing either value after this line would
                // send parameters that no longer match the key.
                String securyKey = SecurityUtils.getHttpParamsSecuryKey(paramsMap, getLoginedUser().getAccountId());
                AlipayClient client = new AlipayClient(config, PayActivity.this);
                RequestParams params = new RequestParams();
                params.put("amount", String.valueOf(amount));
                params.put("accountId", getLoginedUser().getAccountId());
                params.put("securyKey", securyKey);
                client.pay(params);
            }
        });
    }
}
