/*
 * Shows a four-row profile of one account, whose id comes from the launching intent, plus action
 * buttons picked by boolean extras: chat, send a friend request, accept or reject one, or ask a
 * question. The account is read from the local store; if it is missing, a background thread calls
 * addNotExistUser, reads the account again and posts a list redraw to the main thread. The friend
 * handlers run server tasks and, on success, update the local friend, friend-request and
 * new-friend tables. All setup happens once, in onCreate through initWidgits.
 */
package com.selmelia.wpchat.nbrrt.android.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.nbrrt.android.BaseTitleActivity;
import com.selmelia.wpchat.nbrrt.android.R;
import com.selmelia.wpchat.nbrrt.android.activity.address.AddressActivity;
import com.selmelia.wpchat.nbrrt.android.activity.chat.ChatActivity;
import com.selmelia.wpchat.nbrrt.android.activity.frame.FrameActivity;
import com.selmelia.wpchat.nbrrt.android.adapter.BaseListAdapter;
import com.selmelia.wpchat.nbrrt.android.asynctask.friend.HandleFriendRequestTask;
import com.selmelia.wpchat.nbrrt.android.asynctask.friend.RequestFriendTask;
import com.selmelia.wpchat.nbrrt.android.db.FriendDaoAdapter;
import com.selmelia.wpchat.nbrrt.android.db.FriendRequestDaoAdapter;
import com.selmelia.wpchat.nbrrt.android.db.MsgListDaoAdapter;
import com.selmelia.wpchat.nbrrt.android.db.NewFriendDao;
import com.selmelia.wpchat.nbrrt.android.entity.Account;
import com.selmelia.wpchat.nbrrt.android.entity.friend.Friend;
import com.selmelia.wpchat.nbrrt.android.entity.msglist.MsgList;
import com.selmelia.wpchat.nbrrt.android.model.ActivityManager;
import com.selmelia.wpchat.nbrrt.android.model.user.AccountModel;
import com.selmelia.wpchat.nbrrt.android.util.AlertDialogUtils;
import com.selmelia.wpchat.nbrrt.android.util.BitmapUtils;
import com.selmelia.wpchat.nbrrt.android.util.LogUtils;
import com.selmelia.wpchat.nbrrt.android.util.ProgressDialogUtil;

import net.quatenex.weixinserver.entity.FriendRequestStateType;
import net.quatenex.weixinserver.entity.ToType;

import org.apache.commons.lang.StringUtils;

public class UserDetailActivity extends BaseTitleActivity {

    /**
     * Intent keys: the account id is a string extra, and the other five are boolean extras that
     * default to false and decide which buttons become visible.
     */
    public static final String PARAM_ACCOUNT_ID = "accountId"; // 用户id
    // 是否显示消息按钮
    public static final String IS_SHOW_MSGBTN = "is.show.msgbtn";
    // 是否显示好友请求按钮
    public static final String IS_SHOW_FRIENDREQUESTBTN = "is.show.friendrequestbtn";
    // 是否显示好友同意按钮
    public static final String IS_SHOW_FRIENDAGREEBTN = "is.show.friendagreebtn";
    // 是否显示好友拒绝按钮
    public static final String IS_SHOW_FRIENDDISAGREEBTN = "is.show.friendaisagreebtn";
    // 是否显示请求老师回答按钮
    public static final String IS_SHOW_QUESTIONBTN = "is.show.questionbtn";

    @InjectView(R.id.listView)
    private ListView listView;
    @InjectView(R.id.msgBtn)
    private Button msgBtn;
    @InjectView(R.id.friendRequestBtn)
    private Button friendRquestBtn;
    @InjectView(R.id.friendAgreeBtn)
    private Button friendAgreeBtn;
    @InjectView(R.id.friendDisagreeBtn)
    private Button friendDisagreeBtn;
    @InjectView(R.id.questionBtn)
    private Button questionBtn;

    /**
     * Created with the activity on the main thread, so runnables posted through it run on the UI
     * thread; the fetch thread and the toast helpers both rely on this.
     */
    private final Handler handler = new Handler();
    /**
     * Starts as an empty Account so the rows can draw defaults before a background fetch replaces
     * it.
     */
    private Account account = new Account();
    private MsgListDaoAdapter msgListDaoAdapter = new MsgListDaoAdapter();
    private FriendDaoAdapter friendDaoAdapter = new FriendDaoAdapter();
    /**
     * Assigned after the fetch thread may already have started; that thread's redraw is posted to
     * the main looper and only runs once onCreate returns, so this field is set by then.
     */
    private BaseAdapter baseAdapter;
    private FriendRequestDaoAdapter friendRequestDaoAdapter = new FriendRequestDaoAdapter();
    private NewFriendDao newFriendDaoAdapter = new NewFriendDao();
    /**
     * Kept in a field because the click handlers and success callbacks all send or store this id.
     */
    private String accountId;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.user_detail);
        initWidgits();
    }

    @Override
    protected TitleBarWraper initTitle() {
        // The title bar's back action only finishes this screen.
        return new TitleBarWraper("详细信息", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UserDetailActivity.this.finish();
            }
        });
    }

    private void initWidgits() {
        final Intent intent = getIntent();
        accountId = intent.getStringExtra(PARAM_ACCOUNT_ID);

        // Without an id nothing below runs: the list gets no adapter and no button gets a handler
        // or a visibility change.
        if (Validators.isEmpty(accountId)) {
            return;
        }

        if (!Validators.isEmpty(accountId)) {// 从本地库获取
            Account temp = AccountModel.instance(this).getAccountByAccountId(accountId);
            if (temp == null) {// 本地库没有用户数据，从服务器拉取
                // The dialog is dismissed in the runnable posted from finally, so it closes
                // whether the fetch succeeds or throws.
                final ProgressDialog progressDialog = ProgressDialogUtil.createAndShow(this, "请稍后...");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            AccountModel.instance(UserDetailActivity.this).addNotExistUser(getLoginedUser(), true,
                                    accountId);
                            // The not-null lookup is used here so that, if it returns, the list
                            // has an account to draw; an exception is only logged, and the empty
                            // Account stays.
                            account = AccountModel.instance(UserDetailActivity.this).getAccountByAccountIdNotNull(
                                    accountId);
                        } catch (Exception e) {
                            LogUtils.error(e);
                        } finally {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    baseAdapter.notifyDataSetChanged();
                                    progressDialog.dismiss();
                                }
                            });
                        }
                    }
                }).start();
            } else {// 直接使用本地库的用户数据
                account = temp;
            }
        }
        // Rows are fixed: 0 avatar, 1 nickname, 2 star level, 3 introduction. Each row reads the
        // account field at draw time, so a replaced account shows after notifyDataSetChanged.
        baseAdapter = new BaseListAdapter(this) {

            @Override
            public int getCount() {
                return 4;
            }

            @Override
            public void setupViewItem(int position, ViewItem viewItem) {
                Button button = viewItem.getButton();
                // Row buttons are always disabled; the rows only display data.
                button.setEnabled(false);
                switch (position) {
                case 0:
                    viewItem.getLeftTextView().setText("头像");
                    viewItem.getRightTextView().setText("");
                    viewItem.getRightIcon().setVisibility(View.INVISIBLE);
                    ImageView icon2 = viewItem.getRightIcon2();
                    icon2.setVisibility(View.VISIBLE);
                    BitmapUtils.loadImg4Url(context, icon2, account);
                    break;
                case 1:
                    viewItem.getLeftTextView().setText("昵称");
                    viewItem.getRightTextView().setText(StringUtils.defaultIfEmpty(account.getRealName(), ""));
                    viewItem.getRightIcon().setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    viewItem.getLeftTextView().setText("星级");
                    viewItem.getRightTextView().setText(
                            account.getStarLevel() == 0 ? "暂无星级" : account.getStarLevel() + "颗星");
                    viewItem.getRightIcon().setVisibility(View.INVISIBLE);
                    break;
                case 3:
                    viewItem.getLeftTextView().setText("个人介绍");
                    viewItem.getRightTextView().setText(
                            Validators.isEmpty(account.getRemark()) ? "未填写" : account.getRemark());
                    viewItem.getRightIcon().setVisibility(View.INVISIBLE);
                    break;
                default:
                    break;
                }
            }

        };

        listView.setAdapter(baseAdapter);

        // The message button needs its flag and a viewed account that is not the logged-in user's
        // own.
        if (intent.getBooleanExtra(IS_SHOW_MSGBTN, false) && !accountId.equals(getLoginedUser().getAccountId())) {
            msgBtn.setVisibility(View.VISIBLE);
        }

        msgBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Creates the message-list entry for this user and the logged-in account if it is
                // absent, then opens ChatActivity with toType USER and toId set to the viewed
                // account.
                msgListDaoAdapter.addMsgListIfNotExists(new MsgList(accountId, ToType.USER.getValue(),
                        getLoginedUser().getAccountId()));
                Intent intent = new Intent();
                intent.setClass(UserDetailActivity.this, ChatActivity.class);
                intent.putExtra("toType", ToType.USER.getValue());
                intent.putExtra("toId", accountId);
                startActivity(intent);
            }
        });

        // Checked against the local friend table only. The request button is offered when the flag
        // is set, the two accounts are not already friends, and the viewed account is not the
        // user's own.
        boolean isFriend = friendDaoAdapter.isFriendByAccoutIdAndFriendAccountId(getLoginedUser().getAccountId(),
                accountId);
        if (intent.getBooleanExtra(IS_SHOW_FRIENDREQUESTBTN, false) && !isFriend && !accountId.equals(getLoginedUser().getAccountId())) {
            friendRquestBtn.setVisibility(View.VISIBLE);
            friendRquestBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AlertDialogUtils.show(UserDetailActivity.this, "验证申请", "确定",
                            new AlertDialogUtils.OkOnclickListner() {

                                @Override
                                public void onClick(View view, DialogInterface dialog, int which) {
                                    // The text comes from the dialog's verityMessage field; an
                                    // empty string is still sent.
                                    String verifyMessage = ((EditText) view.findViewById(R.id.verityMessage)).getText().toString();
                                    RequestFriendTask task = new RequestFriendTask(UserDetailActivity.this);
                                    // This task shows no progress dialog; success is reported by a
                                    // toast instead.
                                    task.setShowProgressDialog(false);
                                    task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<Object>() {

                                        @Override
                                        public void successCallback(Result<Object> result) {

                                            ToastUtils.displayTextShort2Handler(UserDetailActivity.this, "请求已发出，等待对方确认",
                                                    handler);
                                            // After a request is sent, the new-friend row for this
                                            // pair is set to state 2.
                                            newFriendDaoAdapter.updateState(getLoginedUser().getAccountId(), accountId,
                                                    2);
                                            ActivityManager.finishAllActivitiesNotFrameActivity();
                                        }
                                    });
                                    task.execute(accountId, verifyMessage);
                                }
                            }, "取消", null, null);
                }
            });
        }

        if (intent.getBooleanExtra(IS_SHOW_FRIENDAGREEBTN, false)) {
            friendAgreeBtn.setVisibility(View.VISIBLE);
            friendAgreeBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    HandleFriendRequestTask task = new HandleFriendRequestTask(UserDetailActivity.this);

                    // The agree and reject buttons stay visible until the task succeeds. On
                    // success the request is marked AGREE, the new-friend state becomes 1, a local
                    // friend row is added, and the message button replaces the other two.
                    task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<Object>() {

                        @Override
                        public void successCallback(Result<Object> params) {
                            friendRequestDaoAdapter.updateFriendRequestStateByAccountIdAndFromAccountId(
                                    FriendRequestStateType.AGREE.getValue(), getLoginedUser().getAccountId(), accountId);

                            ToastUtils.displayTextShort2Handler(UserDetailActivity.this, "同意请求", handler);

                            newFriendDaoAdapter.updateState(getLoginedUser().getAccountId(), accountId, 1);
                            friendDaoAdapter.addFriend(new Friend(getLoginedUser().getAccountId(), accountId));
                            friendAgreeBtn.setVisibility(View.GONE);
                            friendDisagreeBtn.setVisibility(View.GONE);
                            msgBtn.setVisibility(View.VISIBLE);
                        }
                    });
                    task.execute(accountId, FriendRequestStateType.AGREE.getValue());
                }
            });
        }

        if (intent.getBooleanExtra(IS_SHOW_FRIENDDISAGREEBTN, false)) {
            friendDisagreeBtn.setVisibility(View.VISIBLE);
            friendDisagreeBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Both buttons hide at once, before the task runs, unlike the agree path,
                    // which waits for success; success then records DISAGREE and new-friend state
                    // 3.
                    friendAgreeBtn.setVisibility(View.GONE);
                    friendDisagreeBtn.setVisibility(View.GONE);
                    HandleFriendRequestTask task = new HandleFriendRequestTask(UserDetailActivity.this);

                    task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<Object>() {

                        @Override
                        public void successCallback(Result<Object> params) {
                            friendRequestDaoAdapter.updateFriendRequestStateByAccountIdAndFromAccountId(
                                    FriendRequestStateType.DISAGREE.getValue(), getLoginedUser().getAccountId(),
                                    accountId);
                            ToastUtils.displayTextShort2Handler(UserDetailActivity.this, "拒绝请求", handler);

                            newFriendDaoAdapter.updateState(getLoginedUser().getAccountId(), accountId, 3);
                        }
                    });

                    task.execute(accountId, FriendRequestStateType.DISAGREE.getValue());
                }
            });
        }

        // The question button needs its flag and is never shown for the one fixed account id
        // compared here.
        if (intent.getBooleanExtra(IS_SHOW_QUESTIONBTN, false) && !"FF8080813D7CF0C3013D815A97AF0037".equals(accountId)) {
            questionBtn.setVisibility(View.VISIBLE);
            questionBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sets two static FrameActivity fields, tab 0 and the target account id, then
                    // finishes this screen and AddressActivity.
                    FrameActivity.gotoTab = FrameActivity.TAB_0;
                    FrameActivity.questionToTeacherAccountId = accountId;
                    UserDetailActivity.this.finish();
                    ActivityManager.finishActivity(AddressActivity.class);
                }
            });
        }
    }
}
