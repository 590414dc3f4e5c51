package com.selmelia.wpchat.nbrrt.android.activity.frame;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.dazzle.bigappleui.pull2refresh.PullToRefreshListView;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.wpchat.nbrrt.android.LoginActivity;
import com.selmelia.wpchat.nbrrt.android.R;
import com.selmelia.wpchat.nbrrt.android.activity.frame.helper.FrameSubHelper0;
import com.selmelia.wpchat.nbrrt.android.activity.frame.helper.FrameSubHelper1;
import com.selmelia.wpchat.nbrrt.android.activity.frame.helper.FrameSubHelper2;
import com.selmelia.wpchat.nbrrt.android.activity.frame.helper.FrameSubHelper4;
import com.selmelia.wpchat.nbrrt.android.adapter.ChatHuiHuaAdapter;
import com.selmelia.wpchat.nbrrt.android.adapter.dy.DySessionAdapter;
import com.selmelia.wpchat.nbrrt.android.adapter.dy.QuestionListAdapter;
import com.selmelia.wpchat.nbrrt.android.db.FriendRequestDaoAdapter;
import com.selmelia.wpchat.nbrrt.android.db.InfoNewsDao;
import com.selmelia.wpchat.nbrrt.android.db.MsgDetailDaoAdapter;
import com.selmelia.wpchat.nbrrt.android.db.MsgListDaoAdapter;
import com.selmelia.wpchat.nbrrt.android.db.dy.MsgDetailDyDao;
import com.selmelia.wpchat.nbrrt.android.db.dy.MsgListDyDao;
import com.selmelia.wpchat.nbrrt.android.entity.LoginUser;
import com.selmelia.wpchat.nbrrt.android.entity.LoginedUser;
import com.selmelia.wpchat.nbrrt.android.entity.dy.DySessionItem;
import com.selmelia.wpchat.nbrrt.android.entity.dy.MsgListDy;
import com.selmelia.wpchat.nbrrt.android.entity.dy.Question;
import com.selmelia.wpchat.nbrrt.android.entity.friend.FriendRequest;
import com.selmelia.wpchat.nbrrt.android.entity.msglist.ChatHuiHuaItem;
import com.selmelia.wpchat.nbrrt.android.entity.msglist.MsgList;
import com.selmelia.wpchat.nbrrt.android.helper.LocalizationHelper;
import com.selmelia.wpchat.nbrrt.android.interfaces.Callback;
import com.selmelia.wpchat.nbrrt.android.interfaces.Callback2;
import com.selmelia.wpchat.nbrrt.android.model.LoginModel;
import com.selmelia.wpchat.nbrrt.android.model.user.AccountModel;
import com.selmelia.wpchat.nbrrt.android.model.user.LoginUserModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页：问一问(tab0)、抢答(tab1)、答疑会话(tab2)、聊天(tab3)、我的(tab4)
 */
public class FrameActivity extends BaseFrameActivity {
    /** 回到首页时显示的tab页 */
    public static int gotoTab = TAB_0;
    /** 向某个老师/机构提问时由其它页面设置 */
    public static String questionToTeacherAccountId;
    public static String questionToAgencyId;
    /** 应用在后台运行时才弹出系统通知 */
    public static volatile boolean runInBackground;

    public int unReadFriendRequestNum;
    public BaseAdapter profileListView2Adapter;

    @InjectView(R.id.questionListView)
    private PullToRefreshListView questionListView;
    @InjectView(R.id.askSessionListView)
    private ListView askSessionListView;
    @InjectView(R.id.answerSessionListView)
    private ListView answerSessionListView;
    @InjectView(R.id.chatHuiHuaListView)
    private ListView chatHuiHuaListView;
    @InjectView(R.id.profileListView1)
    private ListView profileListView1;
    @InjectView(R.id.profileListView2)
    private ListView profileListView2;
    @InjectView(R.id.profileListView3)
    private ListView profileListView3;
    @InjectView(R.id.profileListView4)
    private ListView profileListView4;
    @InjectView(R.id.btnLoginOut)
    private Button btnLoginOut;

    private final Handler handler = new Handler();

    private final List<Question> questionList = new ArrayList<Question>();
    private QuestionListAdapter questionListAdapter;
    private final List<DySessionItem> askSessionItemList = new ArrayList<DySessionItem>();
    private final List<DySessionItem> answerSessionItemList = new ArrayList<DySessionItem>();
    private DySessionAdapter askSessionAdapter;
    private DySessionAdapter answerSessionAdapter;
    private final List<ChatHuiHuaItem> chatHuiHuaItemList = new ArrayList<ChatHuiHuaItem>();
    private ChatHuiHuaAdapter chatHuiHuaAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame);
        initFrame();

        initQd();
        initDy();
        initLt();
        initWd();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshDy();
        refreshLt();
        refreshWd();
        gotoTab(gotoTab);
    }

    @Override
    protected void freshTab(int tab) {
        if (tab == TAB_2) {
            refreshDy();
        }
    }

    /**
     * 抢答：下拉刷新、上拉加载更多
     */
    private void initQd() {
        questionListAdapter = new QuestionListAdapter(this, questionList, getLoginedUser());
        FrameSubHelper0.initPullToRefreshListView(this, getLoginedUser(), questionListView, new Callback2() {
            @Override
            public void callback(Object... argus) {
                questionListAdapter.notifyDataSetChanged();
            }
        }, questionList);
        questionListView.setAdapter(questionListAdapter);
    }

    /**
     * 答疑会话：我问的(askBtn)和我答的(answerBtn)两个列表
     */
    private void initDy() {
        Callback2 delDySessionListener = new Callback2() {
            @Override
            public void callback(Object... argus) {
                MsgListDy msgListDy = (MsgListDy) argus[0];
                String accountId = getLoginedUser().getAccountId();
                new MsgListDyDao().removeMsgListDy(msgListDy.getSeesionId(), accountId);
                new MsgDetailDyDao().removeMsgsBySessionId(msgListDy.getSeesionId(), accountId);
                refreshDy();
            }
        };
        Callback2 delQuestionListener = new Callback2() {
            @Override
            public void callback(Object... argus) {
                refreshDy();
            }
        };
        askSessionAdapter = new DySessionAdapter(this, askSessionItemList, delDySessionListener, getLoginedUser(), delQuestionListener);
        answerSessionAdapter = new DySessionAdapter(this, answerSessionItemList, delDySessionListener, getLoginedUser(), delQuestionListener);
        askSessionListView.setAdapter(askSessionAdapter);
        answerSessionListView.setAdapter(answerSessionAdapter);

        // 在tab页内查找，避免与其它tab页的同名id混淆
        final View askBtn = frameSubs[TAB_2].findViewById(R.id.askBtn);
        final View answerBtn = frameSubs[TAB_2].findViewById(R.id.answerBtn);
        View.OnClickListener switchListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean ask = v == askBtn;
                askBtn.setSelected(ask);
                answerBtn.setSelected(!ask);
                askSessionListView.setVisibility(ask ? View.VISIBLE : View.GONE);
                answerSessionListView.setVisibility(ask ? View.GONE : View.VISIBLE);
            }
        };
        askBtn.setOnClickListener(switchListener);
        answerBtn.setOnClickListener(switchListener);
        askBtn.setSelected(true);
    }

    private void refreshDy() {
        int unread = FrameSubHelper1.getAskSessionItemByAccountId(this, askSessionItemList, getLoginedUser())
                + FrameSubHelper1.getAnswerSessionItemByAccountId(this, answerSessionItemList, getLoginedUser());
        askSessionAdapter.notifyDataSetChanged();
        answerSessionAdapter.notifyDataSetChanged();
        setTabNum(tabBtns[TAB_2], unread);
    }

    /**
     * 聊天：会话列表，长按删除
     */
    private void initLt() {
        chatHuiHuaAdapter = new ChatHuiHuaAdapter(this, chatHuiHuaItemList, new ChatHuiHuaAdapter.DelMsgListener() {
            @Override
            public void deleteMsg(ChatHuiHuaItem chatHuiHuaItem) {
                String accountId = getLoginedUser().getAccountId();
                if (chatHuiHuaItem.getType() == 1) {
                    MsgList msgList = chatHuiHuaItem.getMsgList();
                    new MsgListDaoAdapter().removeMsgListIfExists(msgList.getToId(), msgList.getToType(), accountId);
                    new MsgDetailDaoAdapter().removeMsgsByToIdAndAccountId(accountId, msgList.getToType(), msgList.getToId());
                } else if (chatHuiHuaItem.getType() == 2) {
                    new InfoNewsDao().deleteInfoNews(accountId, null);
                }
                refreshLt();
            }
        });
        chatHuiHuaListView.setAdapter(chatHuiHuaAdapter);
    }

    private void refreshLt() {
        int unread = FrameSubHelper2.getChatHuiHuaItemByAccountId(this, chatHuiHuaItemList, getLoginedUser());
        chatHuiHuaAdapter.notifyDataSetChanged();
        setTabNum(tabBtns[TAB_3], unread);
    }

    /**
     * 我的：个人信息/通讯录、签到/积分/余额、充值/提现、关于，注销
     */
    private void initWd() {
        profileListView3.setAdapter(FrameSubHelper4.getSetupBaseAdapter3(this));
        profileListView4.setAdapter(FrameSubHelper4.getSetupBaseAdapter4(this));
        btnLoginOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginModel.logout(FrameActivity.this, handler, new Callback() {
                    @Override
                    public void callback() {
                        // 注销后不再自动登录
                        LoginUserModel loginUserModel = LoginUserModel.instance(FrameActivity.this);
                        LoginUser loginUser = loginUserModel.getLastLoginUser(LocalizationHelper.getRegionId());
                        loginUser.setAutoLogin(false);
                        loginUserModel.modifyLoginUser(loginUser);

                        Intent intent = new Intent(FrameActivity.this, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        startActivity(intent);
                    }
                });
            }
        });
    }

    /**
     * 账号的积分、余额和未读好友请求数可能已变化，重新生成前两个列表
     */
    private void refreshWd() {
        LoginedUser loginedUser = getLoginedUser();
        unReadFriendRequestNum = 0;
        for (FriendRequest friendRequest : new FriendRequestDaoAdapter().getFriendRequestListByAccountId(loginedUser.getAccountId())) {
            if (friendRequest.getIsRead() == 0) {
                unReadFriendRequestNum++;
            }
        }
        profileListView1.setAdapter(FrameSubHelper4.getSetupBaseAdapter1(this, loginedUser));
        profileListView2Adapter = FrameSubHelper4.getSetupBaseAdapter2(this, loginedUser,
                AccountModel.instance(this).getAccountByAccountIdNotNull(loginedUser.getAccountId()));
        profileListView2.setAdapter(profileListView2Adapter);
    }
}
