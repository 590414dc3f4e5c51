/*
 * The main screen after login: five tab pages for asking a question, grabbing open questions,
 * question-and-answer sessions, chat sessions and the user's profile. onCreate builds each tab and
 * starts a background load of sessions and questions. It then connects the chat socket client on a
 * worker thread and registers one broadcast receiver that sends each event to a per-tab refresh
 * method. Each refresh method refills its tab's backing list from local storage through a helper
 * class, notifies the adapter and puts the unread count on the tab button. Static fields hold the
 * target teacher or agency and the tab to show; onResume re-reads them, so other screens can set
 * them first. User logout and a server kick-out both end in logoutCallback.
 */
package com.selmelia.wpchat.nbrrt.android.activity.frame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dazzle.bigappleui.pull2refresh.PullToRefreshListView;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskFailCallback;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;
import com.selmelia.wpchat.nbrrt.android.LoginActivity;
import com.selmelia.wpchat.nbrrt.android.R;
import com.selmelia.wpchat.nbrrt.android.activity.address.FriendListActivity;
import com.selmelia.wpchat.nbrrt.android.activity.chat.SelectUserTypeActivity;
import com.selmelia.wpchat.nbrrt.android.activity.dy.AgencyListActivity;
import com.selmelia.wpchat.nbrrt.android.activity.frame.helper.FrameSubHelper0;
import com.selmelia.wpchat.nbrrt.android.activity.frame.helper.FrameSubHelper1;
import com.selmelia.wpchat.nbrrt.android.activity.frame.helper.FrameSubHelper2;
import com.selmelia.wpchat.nbrrt.android.activity.frame.helper.FrameSubHelper4;
import com.selmelia.wpchat.nbrrt.android.adapter.ChatHuiHuaAdapter;
import com.selmelia.wpchat.nbrrt.android.adapter.dy.DySessionAdapter;
import com.selmelia.wpchat.nbrrt.android.adapter.dy.QuestionListAdapter;
import com.selmelia.wpchat.nbrrt.android.asynctask.sys.GetSysOptionTask;
import com.selmelia.wpchat.nbrrt.android.asynctask.MAbstractTask;
import com.selmelia.wpchat.nbrrt.android.asynctask.dy.message2.AskQuestionTask;
import com.selmelia.wpchat.nbrrt.android.asynctask.dy.message2.LoadQuestionAndSessionTask;
import com.selmelia.wpchat.nbrrt.android.asynctask.friend.QueryFriendTask;
import com.selmelia.wpchat.nbrrt.android.asynctask.money.GetCreditByAccoutIdTask;
import com.selmelia.wpchat.nbrrt.android.asynctask.user.FirstLoadSessionAndQuestionsTask;
import com.selmelia.wpchat.nbrrt.android.common.Constants;
import com.selmelia.wpchat.nbrrt.android.common.PreferenceConstants;
import com.selmelia.wpchat.nbrrt.android.common.ReceiverConstants;
import com.selmelia.wpchat.nbrrt.android.db.FriendRequestDaoAdapter;
import com.selmelia.wpchat.nbrrt.android.db.InfoNewsDao;
import com.selmelia.wpchat.nbrrt.android.db.MsgDetailDaoAdapter;
import com.selmelia.wpchat.nbrrt.android.db.MsgListDaoAdapter;
import com.selmelia.wpchat.nbrrt.android.db.dy.MsgDetailDyDao;
import com.selmelia.wpchat.nbrrt.android.db.dy.MsgListDyDao;
import com.selmelia.wpchat.nbrrt.android.db.dy.QuestionDao;
import com.selmelia.wpchat.nbrrt.android.doodle.DoodleMainActivity;
import com.selmelia.wpchat.nbrrt.android.entity.Account;
import com.selmelia.wpchat.nbrrt.android.entity.LoginUser;
import com.selmelia.wpchat.nbrrt.android.entity.LoginedUser;
import com.selmelia.wpchat.nbrrt.android.entity.dy.Agency;
import com.selmelia.wpchat.nbrrt.android.entity.dy.DySessionItem;
import com.selmelia.wpchat.nbrrt.android.entity.dy.MsgListDy;
import com.selmelia.wpchat.nbrrt.android.entity.dy.Question;
import com.selmelia.wpchat.nbrrt.android.entity.dy.QuestionType;
import com.selmelia.wpchat.nbrrt.android.entity.friend.FriendRequest;
import com.selmelia.wpchat.nbrrt.android.entity.msglist.ChatHuiHuaItem;
import com.selmelia.wpchat.nbrrt.android.entity.msglist.MsgList;
import com.selmelia.wpchat.nbrrt.android.helper.LocalizationHelper;
import com.selmelia.wpchat.nbrrt.android.interfaces.Callback;
import com.selmelia.wpchat.nbrrt.android.interfaces.Callback2;
import com.selmelia.wpchat.nbrrt.android.model.ActivityManager;
import com.selmelia.wpchat.nbrrt.android.model.LoginModel;
import com.selmelia.wpchat.nbrrt.android.model.dy.AgencyModel;
import com.selmelia.wpchat.nbrrt.android.model.dy.QuestionTypeModel;
import com.selmelia.wpchat.nbrrt.android.model.user.AccountModel;
import com.selmelia.wpchat.nbrrt.android.model.user.LoginUserModel;
import com.selmelia.wpchat.nbrrt.android.socket.MsgClient;
import com.selmelia.wpchat.nbrrt.android.util.ArrayUtils;
import com.selmelia.wpchat.nbrrt.android.util.BitmapDecoderUtils;
import com.selmelia.wpchat.nbrrt.android.util.FileUtils;
import com.selmelia.wpchat.nbrrt.android.util.IOUtils;
import com.selmelia.wpchat.nbrrt.android.util.ImageContextUtils;
import com.selmelia.wpchat.nbrrt.android.util.ImageUtils;
import com.selmelia.wpchat.nbrrt.android.util.LogUtils;
import com.selmelia.wpchat.nbrrt.android.util.ThreadUtils;
import com.selmelia.wpchat.nbrrt.android.view.dialog.MTwoStageDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.quatenex.weixinserver.message.wpdy2.FromStudentAskMessage;

/**
 * 首页：问一问(tab0)、抢答(tab1)、答疑会话(tab2)、聊天(tab3)、我的(tab4)
 */
public class FrameActivity extends BaseFrameActivity {
    /** 回到首页时显示的tab页 */
    public static int gotoTab = TAB_0;
    /** 向某个老师/机构提问时由其它页面设置 */
    public static String questionToTeacherAccountId;
    /**
     * Read by refreshWzy and sent with every question. When both this and
     * questionToTeacherAccountId are set, the teacher id wins, both in the label refreshWzy shows
     * and in the message type chosen at submit.
     */
    public static String questionToAgencyId;
    /** 应用在后台运行时才弹出系统通知 */
    public static volatile boolean runInBackground;

    /**
     * Reset to zero and counted again from the stored friend requests on every refreshWd call, so
     * it never adds up across refreshes.
     */
    public int unReadFriendRequestNum;
    /**
     * Each refreshWd call builds a new adapter and stores it here; any earlier reference still
     * points at the old adapter.
     */
    public BaseAdapter profileListView2Adapter;

    @InjectView(R.id.questionListView)
    private PullToRefreshListView questionListView;
    /**
     * Only one of the ask and answer session lists is visible at a time; the switch listener in
     * initDy toggles them.
     */
    @InjectView(R.id.askSessionListView)
    private ListView askSessionListView;
    @InjectView(R.id.answerSessionListView)
    private ListView answerSessionListView;
    @InjectView(R.id.chatHuiHuaListView)
    private ListView chatHuiHuaListView;
    /**
     * Lists 1 and 2 are rebuilt by refreshWd; lists 3 and 4 get their adapters once, in initWd.
     */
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
    @InjectView(R.id.selectSubjectLayout)
    private View selectSubjectLayout;
    /**
     * Its text is shown to the user and is also passed back to MTwoStageDialog as the current
     * selection label.
     */
    @InjectView(R.id.selectSubjectTip)
    private TextView selectSubjectTip;
    @InjectView(R.id.questionEditText)
    private EditText questionEditText;
    /**
     * Hidden until a doodled picture comes back from REQUEST_DOODLE, and hidden again after a
     * successful ask.
     */
    @InjectView(R.id.questionPicImageView)
    private ImageView questionPicImageView;
    @InjectView(R.id.photoQuestionBtn)
    private Button photoQuestionBtn;
    /**
     * The reward is typed as a whole number and multiplied by 100 before it is sent.
     */
    @InjectView(R.id.rewardInput)
    private EditText rewardInput;
    /**
     * Visible only while a teacher or agency target is set.
     */
    @InjectView(R.id.toPerson)
    private TextView toPerson;
    @InjectView(R.id.askPersonBtn)
    private RadioButton askPersonBtn;
    @InjectView(R.id.askAgencyBtn)
    private RadioButton askAgencyBtn;
    @InjectView(R.id.questionBtn)
    private Button questionBtn;

    /**
     * Request codes tell results apart in onActivityResult, so they must stay distinct.
     * REQUEST_ORDER_AGENCY is handled for any result code; the other three are handled only on
     * RESULT_OK.
     */
    private static final int REQUEST_LOAD_IMAGE = 1;
    private static final int REQUEST_LOAD_IMAGE_CAMERA = 2;
    private static final int REQUEST_DOODLE = 3;
    private static final int REQUEST_ORDER_AGENCY = 4;

    /** 提问选定的学科(问题类型)id；拍照或选图并涂鸦后的图片；拍照的文件 */
    private String questionTypeId;
    /**
     * Set only when the doodle screen returns OK, so when it is non-null it always equals
     * Constants.CUR_EDIT_PIC_PATH. Null means a text-only question.
     */
    private String questionPicPath;
    /**
     * Output URI of the camera photo. It is saved in onSaveInstanceState and restored in onCreate,
     * so an activity recreated while the camera was open can still read the photo when the result
     * arrives.
     */
    private Uri captureResultUri;

    /**
     * Created with the activity and passed to LoginModel.logout together with logoutCallback.
     */
    private final Handler handler = new Handler();
    /**
     * Registered in initReceiver and unregistered in onDestroy; the two calls are a pair.
     */
    private BroadcastReceiver frameReceiver;

    /**
     * One list instance shared by questionListAdapter and FrameSubHelper0: the helper fills it,
     * and the callback notifies the adapter.
     */
    private final List<Question> questionList = new ArrayList<Question>();
    private QuestionListAdapter questionListAdapter;
    /**
     * The FrameSubHelper1 methods refill these lists in place. The adapters hold these same
     * instances, so the lists are final and must be changed, never replaced.
     */
    private final List<DySessionItem> askSessionItemList = new ArrayList<DySessionItem>();
    private final List<DySessionItem> answerSessionItemList = new ArrayList<DySessionItem>();
    private DySessionAdapter askSessionAdapter;
    private DySessionAdapter answerSessionAdapter;
    /**
     * Refilled in place by FrameSubHelper2 in refreshLt for the same reason as the session lists.
     */
    private final List<ChatHuiHuaItem> chatHuiHuaItemList = new ArrayList<ChatHuiHuaItem>();
    private ChatHuiHuaAdapter chatHuiHuaAdapter;
    /**
     * Holds either the first-load task or the incremental one. It is a field so the socket thread
     * in initMsgClient can block on get() until loading ends.
     */
    private MAbstractTask<Map<String, Set<String>>> loadDyTask;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same key that onCreate reads back.
        outState.putParcelable("captureResultUri", captureResultUri);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A bundle exists only when the activity is recreated; on a fresh start captureResultUri
        // stays null until the camera is used.
        if (savedInstanceState != null) {
            captureResultUri = savedInstanceState.getParcelable("captureResultUri");
        }
        // The layout must be set before initFrame and the injected views are used.
        setContentView(R.layout.frame);
        initFrame();

        // Order matters. initDy creates the session adapters that loadDy's success callback
        // refreshes. loadDy assigns loadDyTask before initMsgClient's callback waits on it.
        // initReceiver comes last, so broadcasts arrive only after every adapter exists.
        initWzy();
        initQd();
        initDy();
        loadDy();
        initLt();
        initWd();
        initMsgClient();
        initReceiver();
        // 系统参数(如推荐教师服务地址)
        new GetSysOptionTask(this).execute(getLoginedUser());
    }

    /**
     * 余额变动、答疑会话建立、新消息刷新对应的tab页；被同名登录踢出时回到登录页
     */
    private void initReceiver() {
        // Each registered action leads to exactly one branch; anything not matched by the first
        // three branches refreshes the session tab.
        frameReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Another login with this account: the user is told, then logged out through the
                // same path as the logout button.
                if (ReceiverConstants.NOTICE_TO_KICKEDOUTBYSERVER.equals(action)) {
                    ToastUtils.displayTextLong(FrameActivity.this, "您的账号已在别处登录");
                    LoginModel.logout(FrameActivity.this, handler, logoutCallback);
                } else if (ReceiverConstants.NOTICE_TO_MODIFYBALANCE.equals(action)
                        || ReceiverConstants.ACTION_NEW_FRIEND_REQUEST_ADDRESS.equals(action)) {
                    refreshWd();
                } else if (ReceiverConstants.ACTION_NEW_WEIXIN_MESSAGE.equals(action)) {
                    refreshLt();
                } else {
                    // Reached by the Q&A message, session-created (teacher or student) and
                    // new-student-question actions.
                    refreshDy();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        // Any action added here without its own branch in onReceive falls through to refreshDy.
        for (String action : new String[] { ReceiverConstants.NOTICE_TO_KICKEDOUTBYSERVER, ReceiverConstants.NOTICE_TO_MODIFYBALANCE,
                ReceiverConstants.ACTION_NEW_FRIEND_REQUEST_ADDRESS, ReceiverConstants.ACTION_NEW_WEIXIN_MESSAGE,
                ReceiverConstants.ACTION_NEW_WEIXIN_MESSAGE_DY, ReceiverConstants.TO_TEACHER_CREATE_DYSESSION,
                ReceiverConstants.TO_STUDENT_CREATE_DYSESSION, ReceiverConstants.TO_TEACHER_HAS_STUDENT_QUESTION }) {
            filter.addAction(action);
        }
        registerReceiver(frameReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Without this the receiver registered in onCreate would outlive the activity.
        unregisterReceiver(frameReceiver);
        super.onDestroy();
    }

    /**
     * 连接聊天服务器(网站配置中的 地址:端口)，以登录时的密码作令牌登录，连上后同步好友；已连接时init不做任何事
     */
    private void initMsgClient() {
        final LoginedUser loginedUser = getLoginedUser();
        final MsgClient msgClient = MsgClient.getInstance();
        msgClient.setContext(getApplicationContext());
        msgClient.setLoginedUser(loginedUser);
        // The configured server URL is split into host and port at the colon; for a value of the
        // form name:9000, address[0] is the host and the port becomes 9000.
        final String[] address = loginedUser.getWebsiteConfig().getWeixinServerUrl().split(":");
        // The connect runs on a worker thread so network work does not block the main thread.
        ThreadUtils.excute(new Runnable() {
            @Override
            public void run() {
                // The stored login password is sent as the token, together with the account id.
                msgClient.init(address[0], Integer.parseInt(address[1]), loginedUser.getAccountId(), loginedUser.getPassword(),
                        new MsgClient.InitCallBack() {
                            @Override
                            public void afterInit() {
                                // 离线时留下的推送在ReadyMessage之后送达：先等会话重新加载写完，推送才找得到本地会话
                                try {
                                    // Blocks only the socket worker thread until the session load
                                    // finishes. A failure is logged and friend syncing still goes
                                    // ahead.
                                    loadDyTask.get();
                                } catch (Exception e) {
                                    LogUtils.error(e);
                                }
                                // 好友列表与服务器同步：发起群聊和单聊只看本地的好友
                                new QueryFriendTask(FrameActivity.this, false).execute(loginedUser);
                            }
                        });
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the newest intent, so later getIntent calls do not return the one that first
        // started the activity.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to this screen reloads all four list tabs from local data, then shows the
        // tab stored in the static gotoTab.
        refreshWzy();
        refreshDy();
        refreshLt();
        refreshWd();
        gotoTab(gotoTab);
    }

    @Override
    protected void freshTab(int tab) {
        // Only the session tab is reloaded when the tab is switched; the other tabs refresh
        // through broadcasts or onResume.
        if (tab == TAB_2) {
            refreshDy();
        }
    }

    /**
     * 问一问：年级学科、问题、图片(拍照或选图后涂鸦)、悬赏，向所有老师、指定的老师或名优教师提问
     */
    private void initWzy() {
        // 本地还没有问题类型时，这里从服务器加载
        QuestionTypeModel.getGrade2SubjectMapNotAll(this, getLoginedUser());
        selectSubjectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map is fetched again on each click because the call in initWzy may have
                // started a load that has finished since then.
                Map<QuestionType, List<QuestionType>> grade2SubjectMap = QuestionTypeModel.getGrade2SubjectMapNotAll(FrameActivity.this,
                        getLoginedUser());
                // Until grades and subjects are available the dialog is not opened and no subject
                // can be chosen.
                if (grade2SubjectMap == null || grade2SubjectMap.isEmpty()) {
                    ToastUtils.displayTextShort(FrameActivity.this, "正在加载年级和学科，请稍后再试");
                    return;
                }
                MTwoStageDialog dialog = new MTwoStageDialog(FrameActivity.this);
                dialog.setAllData(grade2SubjectMap, 0, selectSubjectTip.getText().toString());
                dialog.setSelectItemListener(new MTwoStageDialog.SelectItemListener() {
                    @Override
                    public void selectItem(QuestionType stageOneItem, QuestionType stageTwoItem) {
                        // Only the second-level (subject) id is kept for submitting; the label
                        // joins both names, e.g. a grade name followed by a subject name.
                        questionTypeId = stageTwoItem.getId();
                        selectSubjectTip.setText(stageOneItem.getName() + stageTwoItem.getName());
                    }
                });
                dialog.show();
            }
        });
        photoQuestionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(FrameActivity.this).setItems(new String[] { "拍照", "选择本地图片" }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            // Index 0 is the camera. Its output URI is kept because the camera
                            // result gives no path of its own.
                            captureResultUri = ImageContextUtils.getImageFromCamera(FrameActivity.this, REQUEST_LOAD_IMAGE_CAMERA);
                        } else {
                            ImageContextUtils.getMediaStoreImage(FrameActivity.this, REQUEST_LOAD_IMAGE);
                        }
                    }
                }).show();
            }
        });
        askPersonBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing both targets makes refreshWzy hide the target label, and makes a
                // question sent now go to all teachers.
                questionToTeacherAccountId = null;
                questionToAgencyId = null;
                refreshWzy();
            }
        });
        // 选定的机构由AgencyDetailAcitvity/AgencyListAdapter写入questionToAgencyId
        askAgencyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen agency comes back through the REQUEST_ORDER_AGENCY branch of
                // onActivityResult.
                startActivityForResult(new Intent(FrameActivity.this, AgencyListActivity.class), REQUEST_ORDER_AGENCY);
            }
        });
        questionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String text = questionEditText.getText().toString().trim();
                String rewardStr = rewardInput.getText().toString().trim();
                // Checks run in order: subject first, then content. Each failure shows a toast and
                // sends nothing.
                if (Validators.isEmpty(questionTypeId)) {
                    ToastUtils.displayTextShort(FrameActivity.this, getString(R.string.qing_xuan_znjhxk));
                    return;
                }
                // Text or a picture is enough; the question needs at least one of them.
                if (Validators.isEmpty(text) && questionPicPath == null) {
                    ToastUtils.displayTextShort(FrameActivity.this, "请输入问题或拍照");
                    return;
                }
                // 悬赏以万朋币输入，以分提交
                final long amount = Validators.isEmpty(rewardStr) ? 0 : Long.parseLong(rewardStr) * 100;
                // Teacher first, then agency, else all teachers. This matches the priority
                // refreshWzy uses for the label.
                int type = !Validators.isEmpty(questionToTeacherAccountId) ? FromStudentAskMessage.TYPE_TO_SINGLETEACHER
                        : !Validators.isEmpty(questionToAgencyId) ? FromStudentAskMessage.TYPE_TO_AGENCY : FromStudentAskMessage.TYPE_TO_ALLTEACHER;
                AskQuestionTask task = new AskQuestionTask(FrameActivity.this);
                task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<Question>() {
                    @Override
                    public void successCallback(Result<Question> result) {
                        String accountId = getLoginedUser().getAccountId();
                        // The question the server returns is stored locally for this account.
                        new QuestionDao().addOrModifyQuestion(result.getValue(), accountId);
                        // The local balance drops by the submitted amount without waiting for the
                        // server; a reward of 5 gives an amount of 500, subtracted here. The
                        // broadcast then tells listeners the balance changed.
                        AccountModel.instance(FrameActivity.this).minusBalanceByAccountId(accountId, amount);
                        sendBroadcast(new Intent("notice.to.modifybalance"));
                        ToastUtils.displayTextShort(FrameActivity.this, "提问成功，请等待老师解答");

                        // The form is reset and both targets are cleared. questionTypeId and the
                        // subject label are kept, so the next question reuses the subject.
                        questionEditText.setText("");
                        rewardInput.setText("");
                        questionPicPath = null;
                        questionPicImageView.setVisibility(View.GONE);
                        questionToTeacherAccountId = null;
                        questionToAgencyId = null;
                        refreshWzy();
                        // Shows the session tab, where the new question appears.
                        gotoTab(TAB_2);
                    }
                });
                task.setAsyncTaskFailCallback(new AsyncTaskFailCallback<Question>() {
                    @Override
                    public void failCallback(Result<Question> result) {
                        // The server's failure message is shown as is; the form keeps its input
                        // for a retry.
                        ToastUtils.displayTextShort(FrameActivity.this, result.getMessage());
                    }
                });
                // Arguments are positional, so their order must match what AskQuestionTask reads.
                // The picture goes as a one-item list, or null when there is none.
                task.execute(getLoginedUser(), questionToTeacherAccountId, questionTypeId, text,
                        questionPicPath == null ? null : Collections.singletonList(questionPicPath), amount, getLoginedUser().getAccountCode(), type,
                        questionToAgencyId);
            }
        });
    }

    /**
     * 显示提问对象：指定的老师(questionToTeacherAccountId)、机构(questionToAgencyId)，否则为所有老师
     */
    private void refreshWzy() {
        // Same priority as the type chosen at submit: teacher, then agency, then all.
        if (!Validators.isEmpty(questionToTeacherAccountId)) {
            // If the teacher is not cached locally, a generic label is shown instead of the real
            // name.
            Account account = AccountModel.instance(this).getAccountByAccountId(questionToTeacherAccountId);
            toPerson.setText("向" + (account == null ? "老师" : account.getRealName()) + "提问");
            toPerson.setVisibility(View.VISIBLE);
            askPersonBtn.setChecked(true);
        } else if (!Validators.isEmpty(questionToAgencyId)) {
            Agency agency = AgencyModel.instance(this).getAgencyById(questionToAgencyId);
            toPerson.setText("向" + (agency == null ? getString(R.string.ming_you_js) : agency.getName()) + "提问");
            toPerson.setVisibility(View.VISIBLE);
            askAgencyBtn.setChecked(true);
        } else {
            // No target: the label is hidden and the person button is checked.
            toPerson.setVisibility(View.GONE);
            askPersonBtn.setChecked(true);
        }
    }

    /**
     * 图片缩放到CUR_EDIT_PIC_PATH后涂鸦：涂鸦确定时写回CUR_EDIT_PIC_PATH，撤销时以它为原图
     */
    private void toDoodle() throws IOException {
        // Creates the temp file's parent folder before the copy writes into it.
        FileUtils.initParentDir(Constants.EDIT_PIC_TEMP);
        // The doodle screen reads from this copy and writes its result to CUR_EDIT_PIC_PATH, so
        // its input and output are different files.
        FileUtils.copyFile(new File(Constants.CUR_EDIT_PIC_PATH), new File(Constants.EDIT_PIC_TEMP));
        Intent intent = new Intent(this, DoodleMainActivity.class);
        intent.putExtra(DoodleMainActivity.DOODLE_IMAGE_INPUT_PATH, Constants.EDIT_PIC_TEMP);
        intent.putExtra(DoodleMainActivity.DOODLE_IMAGE_OUTPUT_PATH, Constants.CUR_EDIT_PIC_PATH);
        intent.putExtra(DoodleMainActivity.TYPE, DoodleMainActivity.ASK);
        startActivityForResult(intent, REQUEST_DOODLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result is handled here. OK means an agency was chosen, so the teacher target is
        // cleared. Otherwise the agency target is cleared, and the form falls back to a teacher or
        // all teachers.
        if (REQUEST_ORDER_AGENCY == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                questionToTeacherAccountId = null;
            } else {
                questionToAgencyId = null;
            }
            refreshWzy();
        } else if (Activity.RESULT_OK == resultCode) {
            try {
                if (REQUEST_LOAD_IMAGE_CAMERA == requestCode) {
                    // The camera photo is scaled to fit within 900 by 900 into CUR_EDIT_PIC_PATH,
                    // then opened for doodling.
                    ImageUtils.changeOppositeSize(captureResultUri.getPath(), Constants.CUR_EDIT_PIC_PATH, 900, 900, true);
                    toDoodle();
                } else if (REQUEST_LOAD_IMAGE == requestCode) {
                    // The gallery gives a content URI, not a path, so its bytes are copied to a
                    // temp file first and then scaled like the camera photo.
                    InputStream in = getContentResolver().openInputStream(data.getData());
                    IOUtils.inputStreamToFile(new BufferedInputStream(in), Constants.IMAGE_PATH_TEMP_ALBUMPIC);
                    ImageUtils.changeOppositeSize(Constants.IMAGE_PATH_TEMP_ALBUMPIC, Constants.CUR_EDIT_PIC_PATH, 900, 900, false);
                    toDoodle();
                } else if (REQUEST_DOODLE == requestCode) {
                    questionPicPath = Constants.CUR_EDIT_PIC_PATH;
                    // The preview is decoded sampled down to about 200 by 200; the full-size file
                    // at questionPicPath is what gets sent.
                    questionPicImageView.setImageBitmap(BitmapDecoderUtils.decodeSampledBitmapFromFile(questionPicPath, 200, 200));
                    questionPicImageView.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                // Any step failing logs the error and shows one toast; questionPicPath is set only
                // after the doodle succeeds.
                LogUtils.error(e);
                ToastUtils.displayTextShort(this, "读取图片失败");
            }
        }
    }

    /**
     * 抢答：下拉刷新、上拉加载更多
     */
    private void initQd() {
        // 列表从空开始：第一次下拉重新获取全部问题，不只是本地缓存之外的
        PreferenceModel.instance(this).saveSystemProperties(PreferenceConstants.IS_FIRST_LOAD_NEW_QUESTION + getLoginedUser().getAccountId(),
                true, Types.BOOLEAN);
        questionListAdapter = new QuestionListAdapter(this, questionList, getLoginedUser());
        // FrameSubHelper0 sets up pull-down refresh and load-more and fills questionList; the
        // callback only tells the adapter that the list changed.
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
        // Deleting a session removes its list row and all of its messages for this account, then
        // reloads the tab.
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
        // Does no storage work; it only reloads the session tab.
        Callback2 delQuestionListener = new Callback2() {
            @Override
            public void callback(Object... argus) {
                refreshDy();
            }
        };
        // Both adapters share the same two listeners; only their backing lists differ.
        askSessionAdapter = new DySessionAdapter(this, askSessionItemList, delDySessionListener, getLoginedUser(), delQuestionListener);
        answerSessionAdapter = new DySessionAdapter(this, answerSessionItemList, delDySessionListener, getLoginedUser(), delQuestionListener);
        askSessionListView.setAdapter(askSessionAdapter);
        answerSessionListView.setAdapter(answerSessionAdapter);

        // 在tab页内查找，避免与其它tab页的同名id混淆
        final View askBtn = frameSubs[TAB_2].findViewById(R.id.askBtn);
        // Searched inside the tab-2 page so that ids repeated on other tabs are not picked up.
        final View answerBtn = frameSubs[TAB_2].findViewById(R.id.answerBtn);
        View.OnClickListener switchListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares view identity: askBtn shows the ask list, and any other view shows the
                // answer list.
                boolean ask = v == askBtn;
                askBtn.setSelected(ask);
                answerBtn.setSelected(!ask);
                askSessionListView.setVisibility(ask ? View.VISIBLE : View.GONE);
                answerSessionListView.setVisibility(ask ? View.GONE : View.VISIBLE);
            }
        };
        askBtn.setOnClickListener(switchListener);
        answerBtn.setOnClickListener(switchListener);
        // The ask side starts selected.
        askBtn.setSelected(true);
    }

    private void refreshDy() {
        // Each helper refills its list in place and returns that list's unread count; the sum is
        // the badge, e.g. 2 unread asked and 3 unread answered show 5.
        int unread = FrameSubHelper1.getAskSessionItemByAccountId(this, askSessionItemList, getLoginedUser())
                + FrameSubHelper1.getAnswerSessionItemByAccountId(this, answerSessionItemList, getLoginedUser());
        askSessionAdapter.notifyDataSetChanged();
        answerSessionAdapter.notifyDataSetChanged();
        setTabNum(tabBtns[TAB_2], unread);
    }

    /**
     * 登录后从服务器加载答疑会话和提问：本账号第一次只添加，以后先删除旧的再添加；再补上本地没有的用户和机构
     */
    private void loadDy() {
        final LoginedUser loginedUser = getLoginedUser();
        final String firstKey = PreferenceConstants.IS_FIRST_TO_LOADQASESSION + loginedUser.getAccountId();
        // A missing key reads as true, so an account that has never loaded gets the first-load
        // task.
        final boolean first = (Boolean) PreferenceModel.instance(this).getSystemProperties(firstKey, true, Types.BOOLEAN);
        // Both tasks return the same map type, so one callback serves either.
        loadDyTask = first ? new FirstLoadSessionAndQuestionsTask(this, false)
                : new LoadQuestionAndSessionTask(this, false);
        loadDyTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<Map<String, Set<String>>>() {
            @Override
            public void successCallback(Result<Map<String, Set<String>>> result) {
                if (first) {
                    // The flag is cleared only on success, so a failed first load runs again as a
                    // first load next time.
                    PreferenceModel.instance(FrameActivity.this).saveSystemProperties(firstKey, false, Types.BOOLEAN);
                }
                Callback2 refreshCallback = new Callback2() {
                    @Override
                    public void callback(Object... argus) {
                        refreshDy();
                    }
                };
                // The account and agency sets are read with FirstLoadSessionAndQuestionsTask's
                // keys for both task types. Missing users and agencies are fetched, and
                // refreshCallback reloads the tab once they arrive.
                AccountModel.instance(FrameActivity.this).addNotExistUser4Callback2(loginedUser, refreshCallback,
                        ArrayUtils.toArray(result.getValue().get(FirstLoadSessionAndQuestionsTask.ACCOUNT_SET)));
                AgencyModel.instance(FrameActivity.this).addNotExistAgency4Callback2(loginedUser, refreshCallback,
                        ArrayUtils.toArray(result.getValue().get(FirstLoadSessionAndQuestionsTask.AGENCY_SET)));
                // Reloads at once as well, so sessions appear before the missing names are filled
                // in.
                refreshDy();
            }
        });
        loadDyTask.execute(loginedUser);
    }

    /**
     * 聊天：会话列表，长按删除
     */
    private void initLt() {
        chatHuiHuaAdapter = new ChatHuiHuaAdapter(this, chatHuiHuaItemList, new ChatHuiHuaAdapter.DelMsgListener() {
            @Override
            public void deleteMsg(ChatHuiHuaItem chatHuiHuaItem) {
                String accountId = getLoginedUser().getAccountId();
                // Type 1 is a chat session: its list row and message details are removed. Type 2
                // deletes the account's info news. Any other type deletes nothing but still
                // reloads.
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

        // 发起群聊：从好友中选人；通讯录：从学校通讯录中选人发起聊天
        frameSubs[TAB_3].findViewById(R.id.groupBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FrameActivity.this, FriendListActivity.class).setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION));
            }
        });
        frameSubs[TAB_3].findViewById(R.id.toChatSortBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FrameActivity.this, SelectUserTypeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                // Opens the selection screen with group and search-unit options turned on.
                intent.putExtra(SelectUserTypeActivity.PARAM_TYPE, SelectUserTypeActivity.TYPE_INTO);
                intent.putExtra(SelectUserTypeActivity.PARAM_IS_GROUP, true);
                intent.putExtra(SelectUserTypeActivity.IS_SHOW_SEARCH_UNIT, true);
                startActivity(intent);
            }
        });
    }

    private void refreshLt() {
        // The helper refills chatHuiHuaItemList in place and returns the unread total shown on the
        // chat tab.
        int unread = FrameSubHelper2.getChatHuiHuaItemByAccountId(this, chatHuiHuaItemList, getLoginedUser());
        chatHuiHuaAdapter.notifyDataSetChanged();
        setTabNum(tabBtns[TAB_3], unread);
    }

    /**
     * 我的：个人信息/通讯录、签到/积分/余额、充值/提现、关于，注销
     */
    private void initWd() {
        // These two lists get their adapters once; lists 1 and 2 are built in refreshWd because
        // their contents depend on account values that change.
        profileListView3.setAdapter(FrameSubHelper4.getSetupBaseAdapter3(this));
        profileListView4.setAdapter(FrameSubHelper4.getSetupBaseAdapter4(this));
        btnLoginOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button and a server kick-out both run logoutCallback.
                LoginModel.logout(FrameActivity.this, handler, logoutCallback);
            }
        });

        // 积分以积分服务器为准(参数同签到)：取回后存入账号，重新生成列表
        final String accountId = getLoginedUser().getAccountId();
        GetCreditByAccoutIdTask getCreditTask = new GetCreditByAccoutIdTask(this);
        // Runs silently in the background while the user uses the screen.
        getCreditTask.setShowProgressDialog(false);
        getCreditTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<String>() {
            @Override
            public void successCallback(Result<String> result) {
                Account account = AccountModel.instance(FrameActivity.this).getAccountByAccountIdNotNull(accountId);
                // The credit arrives as the result's message string and is parsed as an int, then
                // stored on the local account before the profile is rebuilt.
                account.setCredit(Integer.parseInt(result.getMessage()));
                AccountModel.instance(FrameActivity.this).updateCreditByAccountId(account);
                refreshWd();
            }
        });
        // Signed with the same tenant code and signature helper from FrameSubHelper4.
        getCreditTask.execute(getLoginedUser(), FrameSubHelper4.CREDIT_TENANT_CODE, FrameSubHelper4.creditSign(accountId));
    }

    /**
     * 注销(或被踢出)：断开聊天服务器，不再自动登录，关闭其它页面回到登录页
     */
    private final Callback logoutCallback = new Callback() {
        @Override
        public void callback() {
            // The socket is closed first so no more messages arrive for the departing account.
            MsgClient.getInstance().close();
            LoginUserModel loginUserModel = LoginUserModel.instance(FrameActivity.this);
            // Turns auto-login off for the last login user of the current region, so the login
            // screen waits for the user.
            LoginUser loginUser = loginUserModel.getLastLoginUser(LocalizationHelper.getRegionId());
            loginUser.setAutoLogin(false);
            loginUserModel.modifyLoginUser(loginUser);

            // Closes the other open screens, then starts the login screen.
            ActivityManager.finishAllActivitiesNotFrameActivity();
            Intent intent = new Intent(FrameActivity.this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            startActivity(intent);
        }
    };

    /**
     * 账号的积分、余额和未读好友请求数可能已变化，重新生成前两个列表
     */
    private void refreshWd() {
        LoginedUser loginedUser = getLoginedUser();
        // Counted again from zero each time, so repeated refreshes give the current number and
        // never a running total.
        unReadFriendRequestNum = 0;
        for (FriendRequest friendRequest : new FriendRequestDaoAdapter().getFriendRequestListByAccountId(loginedUser.getAccountId())) {
            if (friendRequest.getIsRead() == FriendRequest.UNREAD) {
                unReadFriendRequestNum++;
            }
        }
        // New adapters are built instead of notifying old ones, so the rows pick up the latest
        // credit, balance and friend-request count.
        profileListView1.setAdapter(FrameSubHelper4.getSetupBaseAdapter1(this, loginedUser));
        profileListView2Adapter = FrameSubHelper4.getSetupBaseAdapter2(this, loginedUser,
                AccountModel.instance(this).getAccountByAccountIdNotNull(loginedUser.getAccountId()));
        profileListView2.setAdapter(profileListView2Adapter);
    }
}
