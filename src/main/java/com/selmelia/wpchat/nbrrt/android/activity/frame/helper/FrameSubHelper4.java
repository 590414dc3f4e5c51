/*
 * Supplies the fixed rows of the profile screen's lists as BaseListAdapter subclasses and signs
 * requests to the credit server. Each adapter fixes its row count in getCount, and in
 * setupViewItem it labels the row and wires its button to start another activity. The second
 * adapter also runs the daily sign-in: it calls ModifyCreditByAccoutIdTask with a signature from
 * creditSign, records the day in preferences on success, updates the account's credit and asks the
 * activity's adapter to refresh. Rows read the FrameActivity, LoginedUser and Account given at
 * creation, so they show those values as they stand at bind time.
 */
package com.selmelia.wpchat.nbrrt.android.activity.frame.helper;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskFailCallback;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.DateUtils;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;
import com.selmelia.andframe.bigapple.utils.textviewhtml.TextViewHtmlUtils;
import com.selmelia.wpchat.nbrrt.android.R;
import com.selmelia.wpchat.nbrrt.android.activity.AboutWpchatActivity;
import com.selmelia.wpchat.nbrrt.android.activity.address.AddressActivity;
import com.selmelia.wpchat.nbrrt.android.activity.frame.FrameActivity;
import com.selmelia.wpchat.nbrrt.android.activity.money.MyCreditActivity;
import com.selmelia.wpchat.nbrrt.android.activity.money.MyMoneyActivity;
import com.selmelia.wpchat.nbrrt.android.activity.money.WithdrawActivity;
import com.selmelia.wpchat.nbrrt.android.activity.profile.ProfileActivity;
import com.selmelia.wpchat.nbrrt.android.adapter.BaseListAdapter;
import com.selmelia.wpchat.nbrrt.android.asynctask.money.ModifyCreditByAccoutIdTask;
import com.selmelia.wpchat.nbrrt.android.entity.Account;
import com.selmelia.wpchat.nbrrt.android.entity.LoginedUser;
import com.selmelia.wpchat.nbrrt.android.model.user.AccountModel;
import com.selmelia.wpchat.nbrrt.android.pay.PayActivity;
import com.selmelia.wpchat.nbrrt.android.util.BitmapUtils;
import com.selmelia.wpchat.nbrrt.android.util.SecurityUtils;

public class FrameSubHelper4{

    /** 积分服务器上本应用的id */
    public static final String CREDIT_TENANT_CODE = "YOUR_APP_ID";

    /** 积分服务器请求的签名 */
    public static String creditSign(String accountId){
        // The signature is the MD5 of the MD5 of account id plus tenant code, with a fixed suffix
        // appended before the second hash, so the result depends only on the account id.
        return SecurityUtils.encodeByMD5(SecurityUtils.encodeByMD5(accountId + CREDIT_TENANT_CODE) + "YOUR_APP_SECRET");
    }

    /**
     * Two rows: profile, which shows the head icon, and contacts, which shows the activity's
     * pending friend-request count.
     */
    public static BaseAdapter getSetupBaseAdapter1(final FrameActivity activity, final LoginedUser loginedUser){
        BaseAdapter baseAdapter = new BaseListAdapter(activity){

            @Override
            public int getCount(){
                return 2;
            }

            @Override
            public void setupViewItem(int position, ViewItem viewItem){
                final Button btn = viewItem.getButton();
                final TextView leftText = viewItem.getLeftTextView();
                final TextView unReadNumText = viewItem.getUnReadNumTextView();
                final ImageView rightIcon = viewItem.getRightIcon();

                // One Intent is made per bound row and captured by its click listener, which only
                // sets the target class on click. FLAG_ACTIVITY_NO_USER_ACTION keeps the launch
                // from counting as the user leaving this activity, so its onUserLeaveHint is not
                // called.
                final Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                switch(position){
                    case 0:
                        leftText.setText("个人信息");
                        btn.setOnClickListener(new View.OnClickListener(){

                            @Override
                            public void onClick(View v){
                                intent.setClass(context, ProfileActivity.class);
                                context.startActivity(intent);
                            }
                        });
                        ImageView icon2 = viewItem.getRightIcon2();
                        icon2.setVisibility(View.VISIBLE);
                        rightIcon.setVisibility(View.VISIBLE);
                        // The head icon goes into the second right icon; both right icons are made
                        // visible only in this row.
                        BitmapUtils.loadImg4Url(context, icon2, loginedUser.getHeadIcon());
                        break;
                    case 1:
                        leftText.setText("通讯录");
                        // The count is read at bind time, so a new value shows only after the list
                        // rebinds. Both branches set visibility so the badge always matches the
                        // current count.
                        if(activity.unReadFriendRequestNum > 0){
                            unReadNumText.setVisibility(View.VISIBLE);
                            unReadNumText.setText(String.valueOf(activity.unReadFriendRequestNum));
                        }else{
                            unReadNumText.setVisibility(View.GONE);
                        }
                        btn.setOnClickListener(new View.OnClickListener(){

                            @Override
                            public void onClick(View v){
                                intent.setClass(context, AddressActivity.class);
                                context.startActivity(intent);
                            }
                        });
                        break;
                }
            }
        };
        return baseAdapter;
    }

    /**
     * Three rows: daily sign-in, credit and balance. All three read the Account passed in, which
     * the sign-in success path updates in place.
     */
    public static BaseAdapter getSetupBaseAdapter2(final FrameActivity activity, final LoginedUser loginedUser, final Account account){
        BaseAdapter baseAdapter = new BaseListAdapter(activity){

            @Override
            public int getCount(){
                return 3;
            }

            @Override
            public void setupViewItem(int position, ViewItem viewItem){
                final Button btn = viewItem.getButton();
                final TextView leftText = viewItem.getLeftTextView();
                final TextView rightText = viewItem.getRightTextView();
                final ImageView rightIcon = viewItem.getRightIcon();

                final Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                switch(position){
                    case 0:
                        leftText.setText("签到");
                        // The key is suffixed with the account id, so each account on the device
                        // keeps its own last sign-in day.
                        String lastSignInDate = (String)PreferenceModel.instance(context).getSystemProperties("last.sign.in.date"
                                + loginedUser.getAccountId(), null, Types.STRING);
                        // The user has already signed in today when the stored day string equals
                        // today's. In that case the button is disabled and +5 replaces the arrow
                        // icon; a missing value falls to the enabled branch.
                        if(!Validators.isEmpty(lastSignInDate) && lastSignInDate.equals(DateUtils.currentDate2StringByDay())){
                            btn.setEnabled(false);
                            rightIcon.setVisibility(View.INVISIBLE);
                            rightText.setVisibility(View.VISIBLE);
                            TextViewHtmlUtils.setTextByHtml(rightText, "<font color='#f5696c'>+5</font>");
                        }else{
                            btn.setEnabled(true);
                            rightIcon.setVisibility(View.VISIBLE);
                            rightText.setVisibility(View.INVISIBLE);
                        }
                        // The listener is set even when the button is disabled; a disabled button
                        // delivers no clicks, so it only takes effect once re-enabled.
                        btn.setOnClickListener(new View.OnClickListener(){

                            @Override
                            public void onClick(View v){
                                // Request arguments for the credit rule. Tenant code and sign
                                // together identify this app to the credit server, and they are
                                // passed to execute in this order.
                                String tenantCode = CREDIT_TENANT_CODE;
                                String sign = creditSign(loginedUser.getAccountId());
                                String ruleCode = "wpchat.sign";
                                String antiCode = "";
                                String orderNo = "";
                                ModifyCreditByAccoutIdTask modifyCreditByAccoutIdTask = new ModifyCreditByAccoutIdTask(context);
                                modifyCreditByAccoutIdTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<String>(){

                                    @Override
                                    public void successCallback(Result<String> result){
                                        // Today is recorded only after a successful call, so the
                                        // next bind of this row shows it as signed in.
                                        PreferenceModel.instance(context).saveSystemProperties("last.sign.in.date" + loginedUser.getAccountId(),
                                                DateUtils.currentDate2StringByDay(), Types.STRING);
                                        // The message is taken as the account's new credit total,
                                        // stored on the shared Account and persisted through
                                        // AccountModel. Refreshing profileListView2Adapter then
                                        // rebinds its rows from that state.
                                        int modifyCredit = Integer.parseInt(result.getMessage());
                                        account.setCredit(modifyCredit);// 设置修改后的积分
                                        AccountModel.instance(activity).updateCreditByAccountId(account);
                                        ToastUtils.displayTextShort(context, "签到成功！奖励5个积分。");
                                        activity.profileListView2Adapter.notifyDataSetChanged();// 刷新
                                    }
                                });
                                modifyCreditByAccoutIdTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback<String>(){

                                    @Override
                                    public void failCallback(Result<String> result){
                                        // The rule-frequency rejection becomes a message saying
                                        // the user already signed in today; any other server
                                        // message is shown as it is.
                                        if("已达到或超过规则最大频率操作次数".equals(result.getMessage())){
                                            ToastUtils.displayTextShort(context, "今天已经签到了，明天再来吧！");
                                        }else{
                                            ToastUtils.displayTextShort(context, result.getMessage());
                                        }
                                        // Restores the enabled look and state so the user can try
                                        // again after a failure.
                                        btn.setEnabled(true);
                                        rightIcon.setVisibility(View.VISIBLE);
                                        rightText.setVisibility(View.INVISIBLE);
                                    }
                                });
                                modifyCreditByAccoutIdTask.execute(loginedUser, tenantCode, sign, ruleCode, antiCode, orderNo);
                            }
                        });
                        break;
                    case 1:
                        leftText.setText("我的积分");
                        rightText.setVisibility(View.VISIBLE);
                        // Shows the credit held by the Account object, which the sign-in success
                        // path replaces.
                        rightText.setText(String.valueOf(account.getCredit()));
                        btn.setOnClickListener(new View.OnClickListener(){

                            @Override
                            public void onClick(View v){
                                // A fresh Intent is built on each click here, unlike the rows
                                // above, which reuse one made at bind time.
                                Intent intent = new Intent();
                                intent.setClass(context, MyCreditActivity.class);
                                // The credit is passed to MyCreditActivity as a String extra named
                                // credit.
                                intent.putExtra("credit", String.valueOf(account.getCredit()));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                                context.startActivity(intent);
                            }
                        });
                        break;
                    case 2:
                        leftText.setText("我的" + context.getResources().getString(R.string.wan_peng_b));
                        rightText.setVisibility(View.VISIBLE);
                        // The balance is divided by 100 and printed as a double, so 1234 shows as
                        // 12.34 and 1200 as 12.0.
                        rightText.setText(String.valueOf(account.getBalance() / 100.0));
                        btn.setOnClickListener(new View.OnClickListener(){

                            @Override
                            public void onClick(View v){
                                Intent intent = new Intent();
                                intent.setClass(context, MyMoneyActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                                context.startActivity(intent);
                            }
                        });
                        break;
                }
            }
        };
        return baseAdapter;
    }

    /**
     * Two rows that open the recharge and withdraw screens; they show labels only, with no counts
     * or icons.
     */
    public static BaseAdapter getSetupBaseAdapter3(final Context context){
        BaseAdapter baseAdapter = new BaseListAdapter(context){

            @Override
            public int getCount(){
                return 2;
            }

            @Override
            public void setupViewItem(int position, ViewItem viewItem){
                final Button btn = viewItem.getButton();
                final TextView leftText = viewItem.getLeftTextView();

                switch(position){
                    case 0:
                        // The label joins fixed text with the wan_peng_b string resource, the same
                        // resource used for the balance row above.
                        leftText.setText("充值" + context.getResources().getString(R.string.wan_peng_b));
                        btn.setOnClickListener(new View.OnClickListener(){

                            @Override
                            public void onClick(View v){
                                Intent intent = new Intent();
                                intent.setClass(context, PayActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                                context.startActivity(intent);
                            }
                        });
                        break;
                    case 1:
                        leftText.setText(context.getResources().getString(R.string.wan_peng_b) + "提现");
                        btn.setOnClickListener(new View.OnClickListener(){

                            @Override
                            public void onClick(View v){
                                Intent intent = new Intent();
                                intent.setClass(context, WithdrawActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                                context.startActivity(intent);
                            }
                        });
                        break;
                }
            }
        };
        return baseAdapter;
    }

    /**
     * A single row that opens the about screen, labelled with the you_wen_bd string resource.
     */
    public static BaseAdapter getSetupBaseAdapter4(final Context context){
        BaseAdapter baseAdapter = new BaseListAdapter(context){

            @Override
            public int getCount(){
                return 1;
            }

            @Override
            public void setupViewItem(int position, ViewItem viewItem){
                final Button btn = viewItem.getButton();
                final TextView leftText = viewItem.getLeftTextView();

                switch(position){
                    case 0:
                        leftText.setText("关于" + context.getResources().getString(R.string.you_wen_bd));
                        btn.setOnClickListener(new View.OnClickListener(){

                            @Override
                            public void onClick(View v){
                                Intent intent = new Intent();
                                intent.setClass(context, AboutWpchatActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                                context.startActivity(intent);
                            }
                        });
                        break;
                }
            }
        };
        return baseAdapter;
    }
}
