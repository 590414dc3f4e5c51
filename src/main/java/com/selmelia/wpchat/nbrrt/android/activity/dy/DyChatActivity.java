/*
 * Shows one question-and-answer chat session, looked up by the session id in the launch intent.
 * The question is drawn as the first one or two rows, followed by the stored messages, and the
 * user can send text, emoji, voice and images. Each outgoing message is stored locally and shown
 * with a spinner while a background thread sends it; it is then marked sent or left with a resend
 * button. The session's integer state, held in msgListDy and mirrored to MsgListDyDao, decides the
 * right title button, the star panel and the input bar, so changeRightBtn and changeInputBar are
 * rerun after every state change. Broadcast receivers registered during setup bring in new
 * messages, state changes and doodle-edited images, and onDestroy unregisters them.
 */
package com.selmelia.wpchat.nbrrt.android.activity.dy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dazzle.bigappleui.utils.DateUtils;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskFailCallback;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.display.DisplayUtils;
import com.selmelia.andframe.bigapple.utils.textviewhtml.span.SpannableStringUtils;
import com.selmelia.base.wpcf.util.UUIDUtils;
import com.selmelia.wpchat.nbrrt.android.BaseTitleActivity;
import com.selmelia.wpchat.nbrrt.android.R;
import com.selmelia.wpchat.nbrrt.android.activity.ImageActivity;
import com.selmelia.wpchat.nbrrt.android.activity.UserDetailActivity;
import com.selmelia.wpchat.nbrrt.android.activity.chat.ChatActivityHelper;
import com.selmelia.wpchat.nbrrt.android.activity.frame.FrameActivity;
import com.selmelia.wpchat.nbrrt.android.activity.profile.ProfileActivity;
import com.selmelia.wpchat.nbrrt.android.adapter.ImageAdapter;
import com.selmelia.wpchat.nbrrt.android.asynctask.dy.message2.EndSessionTask;
import com.selmelia.wpchat.nbrrt.android.asynctask.dy.message2.GiveUpTask;
import com.selmelia.wpchat.nbrrt.android.asynctask.dy.message2.MarkSessionTask;
import com.selmelia.wpchat.nbrrt.android.asynctask.dy.message2.ReQuestionTask;
import com.selmelia.wpchat.nbrrt.android.asynctask.user.GetAccountsByAccountIdsTask;
import com.selmelia.wpchat.nbrrt.android.common.Constants;
import com.selmelia.wpchat.nbrrt.android.db.FriendDaoAdapter;
import com.selmelia.wpchat.nbrrt.android.db.dy.MsgDetailDyDao;
import com.selmelia.wpchat.nbrrt.android.db.dy.MsgListDyDao;
import com.selmelia.wpchat.nbrrt.android.db.dy.QuestionDao;
import com.selmelia.wpchat.nbrrt.android.doodle.DoodleMainActivity;
import com.selmelia.wpchat.nbrrt.android.entity.Account;
import com.selmelia.wpchat.nbrrt.android.entity.dy.MsgDetailDy;
import com.selmelia.wpchat.nbrrt.android.entity.dy.MsgListDy;
import com.selmelia.wpchat.nbrrt.android.entity.dy.Question;
import com.selmelia.wpchat.nbrrt.android.model.MediaPlayerModel;
import com.selmelia.wpchat.nbrrt.android.model.MediaRecorderModel;
import com.selmelia.wpchat.nbrrt.android.model.dy.MsgDetailDyModel;
import com.selmelia.wpchat.nbrrt.android.model.user.AccountModel;
import com.selmelia.wpchat.nbrrt.android.resource.ImagesResource;
import com.selmelia.wpchat.nbrrt.android.socket.MsgClient;
import com.selmelia.wpchat.nbrrt.android.socket.MsgSendUtils;
import com.selmelia.wpchat.nbrrt.android.util.AlertDialogUtils;
import com.selmelia.wpchat.nbrrt.android.util.AnBitmapUtilsFace;
import com.selmelia.wpchat.nbrrt.android.util.ArrayUtils;
import com.selmelia.wpchat.nbrrt.android.util.BitmapDecoderUtils;
import com.selmelia.wpchat.nbrrt.android.util.BitmapUtils;
import com.selmelia.wpchat.nbrrt.android.util.ContextUtils;
import com.selmelia.wpchat.nbrrt.android.util.FilePathUtils;
import com.selmelia.wpchat.nbrrt.android.util.FileUtils;
import com.selmelia.wpchat.nbrrt.android.util.IOUtils;
import com.selmelia.wpchat.nbrrt.android.util.ImageContextUtils;
import com.selmelia.wpchat.nbrrt.android.util.ImageUtils;
import com.selmelia.wpchat.nbrrt.android.util.LogUtils;
import com.selmelia.wpchat.nbrrt.android.util.ReceiverUtils;
import com.selmelia.wpchat.nbrrt.android.util.SecurityUtils;
import com.selmelia.wpchat.nbrrt.android.util.StringUtil;
import com.selmelia.wpchat.nbrrt.android.util.TextViewHtmlUtil;
import com.selmelia.wpchat.nbrrt.android.view.RelativeLayout;
import com.selmelia.wpchat.nbrrt.android.view.listener.OnProgressListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.wpdy.WpdyFromClientMsgMessage;
import net.quatenex.weixinserver.message.wpdy.WpdyImageMessage;

import org.apache.commons.lang.StringUtils;

/**
 * 答疑聊天，包括提问聊天、抢答后聊天和其它用户聊天
 */
public class DyChatActivity extends BaseTitleActivity {

    /**
     * Intent extra key for the session id. It is read from the launching intent in onCreate and
     * from new-message broadcasts, where it filters out messages of other sessions.
     */
    public static final String SESSION_ID = "session.id"; // 会话id
    public static final String TO_ID = "to.id";

    /**
     * Broadcast extra key for the id of a newly stored message; dyNewMessageReceiver loads that
     * message from MsgDetailDyDao by this id.
     */
    public static final String MSG_ID = "msg.id";
    public static final String AMOUNT = "amount";

    public static final String IS_FROM_FINISH_MESSAGE = "is.from.finish.message";

    @InjectView(R.id.listView)
    private ListView listView;

    /**
     * Overlay shown while a voice recording is running; both record-stop callbacks hide it again.
     */
    @InjectView(R.id.voice_speak)
    private View voiceSpeakLayout;
    @InjectView(R.id.voiceBtn)
    private Button voiceBtn;
    @InjectView(R.id.progressBar)
    private ProgressBar progressBar;
    /**
     * Overlay spinner for the image download in loadDyPic and the question-image save in
     * questionToDoodle, paired with progressTextView for the percent or loading text.
     */
    @InjectView(R.id.progressBar2)
    private ProgressBar progressBar2;
    /**
     * Made visible when a recording is reported too short; the next stop callback hides it.
     */
    @InjectView(R.id.errorTextView)
    private TextView errorTextView;
    @InjectView(R.id.progressTextView)
    private TextView progressTextView;
    /**
     * Made visible 500 ms after recording starts, the same moment the speaking clock starts
     * counting.
     */
    @InjectView(R.id.speakImg)
    private View speakImg;
    /**
     * RelativeLayout that reports keyboard show and hide events, which keep isKeyboardShowing up
     * to date.
     */
    @InjectView(R.id.rootLayout)
    private RelativeLayout rootLayout;
    @InjectView(R.id.content)
    private EditText content;
    @InjectView(R.id.sendBtn)
    private Button sendBtn;
    /**
     * Bottom panel holding two grids, the tool grid and the emoji grid; hidenWeixinTool always
     * resets it to the tool grid.
     */
    @InjectView(R.id.weixinTool)
    private View weixinTool;
    @InjectView(R.id.weixinToolGridView)
    private GridView weixinToolGridView;
    @InjectView(R.id.weixinBgGridView)
    private GridView weixinBgGridView;
    /**
     * sendBtn1 switches the input bar to voice mode and sendBtn2 switches it back to text; each
     * listener shows one of the two and hides the other.
     */
    @InjectView(R.id.sendBtn1)
    private Button sendBtn1;
    @InjectView(R.id.sendBtn2)
    private Button sendBtn2;
    /**
     * Toggles the bottom tool panel, but only when there is a network and an SD card.
     */
    @InjectView(R.id.sendBtn3)
    private Button sendBtn3;

    /**
     * Input bar container. It is hidden for any state other than 0 and again in state 20, and
     * nothing in this class shows it again.
     */
    @InjectView(R.id.r2)
    private View r2;

    /**
     * Request codes for startActivityForResult. Album and camera results are handled in
     * onActivityResult; REQUEST_DONE is used for the question doodle editor and falls through to
     * the logging branch there.
     */
    private static final int REQUEST_LOAD_IMAGE = 1;
    private static final int REQUEST_LOAD_IMAGE_CAMERA = 2;
    private static final int REQUEST_DONE = 4;

    /**
     * Location where the camera writes its photo. It is saved in onSaveInstanceState and restored
     * in onCreate so the photo can still be found if the activity is recreated while the camera is
     * in front.
     */
    private Uri captureResultUri;

    /**
     * Session shown on this screen; DAO calls and every outgoing message are scoped by it.
     */
    private String sessionId;
    /** 问题 */
    private Question question;
    /** 会话 */
    private MsgListDy msgListDy;
    /**
     * Tells a one-to-one session from a group. USER triggers the account refresh and the title
     * name; GROUP shows sender names on incoming rows.
     */
    private ToType toType;
    /**
     * Peer or group id taken from the session. It is the send target, the account rated through
     * MarkSessionTask, and the account opened by the profile button in state 4.
     */
    private String toId;
    /**
     * Messages of this session in display order. Loaded once in initWidgits, then appended to by
     * sendMessage and addMsgDetailAndRefresh; the adapter reads it after the question rows.
     */
    private List<MsgDetailDy> dyMsgDetailList;
    /**
     * Friend ids loaded once. They decide whether a profile screen is opened with the message
     * button or with the friend-request button.
     */
    private List<String> friendAccountIdList;
    private BaseAdapter dyMsgListAdapter;

    /** 下载图片的线程 */
    private Thread imageGetThread;

    /**
     * Local DAOs created with the activity. Many of their calls pass the logged-in account id
     * along with the session id.
     */
    private MsgListDyDao msgListDyDao = new MsgListDyDao();
    private QuestionDao questionDao = new QuestionDao();
    private MsgDetailDyDao msgDetailDyDao = new MsgDetailDyDao();
    private FriendDaoAdapter friendDaoAdapter = new FriendDaoAdapter();

    /**
     * Updated by rootLayout's keyboard listener. showSoftInput compares against it so it only asks
     * the input method for a change when the requested state differs.
     */
    private boolean isKeyboardShowing = false;

    /**
     * Messages whose send is in flight on a background thread. The row of an unsent outgoing
     * message shows a spinner while it is listed here and a resend button otherwise. Entries are
     * added in sendMessage and removed on the main thread when the send returns.
     */
    private final List<MsgDetailDy> waitSendList = new ArrayList<MsgDetailDy>();
    /**
     * Created on the main thread together with the activity, so runnables posted from worker
     * threads and the recording timers run on the UI thread.
     */
    private final Handler handler = new Handler();
    /**
     * Plays voice messages. It is reset before each new recording starts and released in
     * onDestroy.
     */
    private final MediaPlayerModel mediaPlayerModel = new MediaPlayerModel();
    private final MediaRecorderModel mediaRecorderModel = new MediaRecorderModel();

    private ImageView lastPlayVoiceImage;

    /**
     * Set 500 ms after recording starts. The speaking length sent with a voice message released by
     * the user is measured from this point.
     */
    private long recordStartSpeakTime;
    /**
     * Cached accounts of the peer and of the logged-in user, looked up only when toType is USER. A
     * missing or stale entry queues that id for tryUpdateUser.
     */
    private Account toAccount;
    private Account selfAccount;

    /**
     * Receivers created and registered in initReceiver, each for its own action string, and all
     * unregistered in onDestroy.
     */
    private BroadcastReceiver toClientSysForceedSessionReceiver;
    private BroadcastReceiver toTeacherTheStudentFinishSessionReceiver;
    private BroadcastReceiver toTeacherTheStudentMarkSessionReceiver;
    private BroadcastReceiver toStudentTheTeacherGiveUpSessionReceiver;
    private BroadcastReceiver dyNewMessageReceiver;
    private BroadcastReceiver imageDoodleReceiver;

    // 评星功能

    @InjectView(R.id.bigStarSelLayout)
    private View bigStarSelLayout;

    private ImageView star1;
    private ImageView star2;
    private ImageView star3;
    private ImageView star4;
    private ImageView star5;

    /**
     * The array order fixes the rating value: star1 counts as 1 and star5 as 5.
     */
    private ImageView[] stars;

    /**
     * Rating chosen with the stars: -1 until a star is tapped, then 1 to 5. It is sent by
     * MarkSessionTask and written into the rating system tips.
     */
    private int starSelIndex = -1;

    /**
     * Peer account data older than this many minutes is fetched again when the screen opens.
     */
    private static final int USER_UPDATE_BETWEEN_TIME = 5; // 分钟

    /**
     * The title bar's back action goes through finishAllAndGotoFrame with TAB_2, the same path as
     * onBackPress.
     */
    @Override
    protected TitleBarWraper initTitle() {
        return new TitleBarWraper("答疑会话", new OnClickListener() {

            @Override
            public void onClick(View v) {
                finishAllAndGotoFrame(FrameActivity.TAB_2);
            }
        });
    }

    /**
     * Stores the camera output Uri because the activity can be recreated while the camera app is
     * in front; onCreate reads it back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("captureResultUri", captureResultUri);
    }

    /**
     * Loads the session for the logged-in account. If none exists, it shows a toast and finishes
     * without setting up any views or receivers. Otherwise the question, peer type and peer id are
     * read from the session before the init methods run, because those methods depend on them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            captureResultUri = savedInstanceState.getParcelable("captureResultUri");
        }
        setContentView(R.layout.dy_chat);

        sessionId = getIntent().getStringExtra(SESSION_ID);

        // 获取会话
        msgListDy = msgListDyDao.getMsgListDyBySessionId(sessionId, getLoginedUser().getAccountId());
        if (msgListDy == null) {
            ToastUtils.displayTextShort(this, "会话不存在");
            finish();
        } else {
            // The question may be null; the adapter then shows no question rows and lists only
            // messages.
            question = questionDao.getQuestionById(msgListDy.getQuestionId(), getLoginedUser().getAccountId());
            toType = ToType.valueOf(msgListDy.getToType());
            toId = msgListDy.getToId();
            // Order matters: initWidgits builds the list and registers the receivers, and only
            // then do changeRightBtn and changeInputBar apply the loaded session state to the
            // buttons, the star panel and the input bar.
            initTitle();
            initStars();
            initWidgits();
            changeRightBtn();
            changeInputBar();
        }
    }

    /**
     * 评星
     */
    private void initStars() {
        // The stars are looked up by id here instead of being injected like the other views.
        star1 = (ImageView) findViewById(R.id.star1);
        star2 = (ImageView) findViewById(R.id.star2);
        star3 = (ImageView) findViewById(R.id.star3);
        star4 = (ImageView) findViewById(R.id.star4);
        star5 = (ImageView) findViewById(R.id.star5);

        stars = new ImageView[] { star1, star2, star3, star4, star5 };

        // Tapping the star at 0-based index temp fills stars 0 to temp, clears the rest and stores
        // temp + 1. Example: tapping star3 gives starSelIndex 3, with star1 to star3 selected and
        // star4 and star5 unselected.
        for (int i = 0; i < 5; i++) {
            final int temp = i;
            stars[temp].setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    starSelIndex = temp + 1;
                    for (int j = 0; j < 5; j++) {
                        if (j <= temp) {
                            stars[j].setImageResource(R.drawable.dy_star_big_sel);
                        } else {
                            stars[j].setImageResource(R.drawable.dy_star_big_unsel);
                        }
                    }
                }
            });
        }
    }

    /**
     * 初始化各个widget
     */
    private void initWidgits() {

        // Listeners and broadcast receivers are attached before the messages are loaded from the
        // DAO.
        initListener();
        initReceiver(); // 各种广播接收

        // Text and image messages are marked read before loading, so their loaded rows show no
        // new-message dot. Voice messages keep their unread state until they are played.
        msgDetailDyDao.modifyMsgReadedOfAllImageOrTextMsgs(sessionId, getLoginedUser().getAccountId());

        dyMsgDetailList = msgDetailDyDao.getMsgDetailDyListBySessionId(sessionId, getLoginedUser().getAccountId());

        friendAccountIdList = friendDaoAdapter.getFriendAccountIdListByAccountId(getLoginedUser().getAccountId(), true);

        Set<String> updateAccountIdSet = null;
        // For a one-to-one session the cached accounts give the title at once. The id of a missing
        // or stale peer and of a missing self account are then refreshed in the background.
        if (ToType.USER == toType) {
            toAccount = AccountModel.instance(this).getAccountByAccountId(toId);
            selfAccount = AccountModel.instance(this).getAccountByAccountId(getLoginedUser().getAccountId());
            if (toAccount != null) {
                title.setText(toAccount.getRealName());
            }
            updateAccountIdSet = new HashSet<String>();
            // Example: peer last updated at 10:00 and the screen opened at 10:06. 10:00 plus 5
            // minutes is 10:05, which is before now, so the peer is fetched again; at 10:03 it
            // would not be.
            if (toAccount == null || DateUtils.addMinute(toAccount.getUpdateTime(), USER_UPDATE_BETWEEN_TIME).before(new Date())) {
                updateAccountIdSet.add(toId);
            }
            if (selfAccount == null) {
                updateAccountIdSet.add(getLoginedUser().getAccountId());
            }
            // An empty set leaves tryUpdateUser with nothing to do.
            tryUpdateUser(ArrayUtils.toArray(updateAccountIdSet));
        } else if (ToType.GROUP == toType) {

        }

        // Rows are the question (one row, or two when it has both text and pictures) followed by
        // dyMsgDetailList. getView recomputes the same offset as getCount.
        dyMsgListAdapter = new BaseAdapter() {

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            // Example: a question with text and picCount 2 adds 2 rows; a question with only text,
            // or with empty text, adds 1; no question adds 0. With 5 messages the counts are 7, 6
            // and 5.
            @Override
            public int getCount() {
                int msgNum = dyMsgDetailList.size();
                if (question != null) {
                    if (question != null && !Validators.isEmpty(question.getText()) && question.getPicCount() > 0) {
                        msgNum += 2;
                    } else {
                        msgNum++;
                    }
                }
                return msgNum;
            }

            // Each call inflates a fresh row and binds its click handlers to the question or
            // message at this position.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = null;
                // Position 0 is always the question when there is one. With empty text it is drawn
                // as a picture row; otherwise as a text row, and when pictures also exist the
                // picture moves to position 1.
                if (position == 0 && question != null) {
                    if (Validators.isEmpty(question.getText())) {
                        final int res;
                        // The question's author picks the side: the logged-in user's own question
                        // uses the right-hand layout, anyone else's the left-hand one.
                        if (question.getFromAccountId().equals(getLoginedUser().getAccountId())) {
                            // 自己提问
                            res = R.layout.msg_right_item;
                        } else {
                            res = R.layout.msg_left_item;
                        }

                        view = getLayoutInflater().inflate(res, null);
                        final ImageButton iconBtn = (ImageButton) view.findViewById(R.id.iconBtn);
                        final ImageView image_pic = (ImageView) view.findViewById(R.id.image_pic);
                        View itemView = view.findViewById(R.id.r1);
                        final TextView content = (TextView) view.findViewById(R.id.content);
                        content.setVisibility(View.GONE);
                        image_pic.setVisibility(View.VISIBLE);
                        // 头像
                        Account account = AccountModel.instance(DyChatActivity.this).getAccountByAccountId(question.getFromAccountId());

                        BitmapUtils.loadImg4Url(DyChatActivity.this, iconBtn, account);
                        // A tap on the avatar opens the user's own profile for their own question.
                        // Otherwise it opens the asker's detail page, with the message button for
                        // friends and the friend-request button for others.
                        iconBtn.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                                if (getLoginedUser().getAccountId().equals(question.getFromAccountId())) {
                                    intent.setClass(DyChatActivity.this, ProfileActivity.class);
                                } else {
                                    intent.setClass(DyChatActivity.this, UserDetailActivity.class);
                                    intent.putExtra("accountId", question.getFromAccountId());
                                    if (friendAccountIdList.contains(question.getFromAccountId())) {
                                        intent.putExtra("is.show.msgbtn", true);
                                    } else {
                                        intent.putExtra("is.show.friendrequestbtn", true);
                                    }
                                }
                                startActivity(intent);
                            }
                        });

                        // 显示图片
                        BitmapUtils.loadImg4Url(DyChatActivity.this, image_pic, question.getRealPicUrl());
                        // While the session state is 0, tapping the picture opens the doodle
                        // editor on the cached question image. In any other state it opens
                        // ImageActivity with show type 5 and the question id and URL.
                        itemView.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (msgListDy.getState() == 0) {
                                    // 进入创作画图
                                    questionToDoodle();
                                } else {
                                    // 显示一张大图
                                    Intent intent = new Intent();
                                    intent.setClass(DyChatActivity.this, ImageActivity.class);
                                    intent.putExtra("param.show.type", 5);
                                    intent.putExtra("question.id", question.getId());
                                    intent.putExtra("question.url", question.getRealPicUrl());
                                    startActivity(intent);
                                }
                            }
                        });
                    } else {
                        // 有问题文字

                        final int res;
                        if (question.getFromAccountId().equals(getLoginedUser().getAccountId())) {
                            // 自己提问
                            res = R.layout.msg_right_item;
                        } else {
                            res = R.layout.msg_left_item;
                        }
                        view = getLayoutInflater().inflate(res, null);
                        final ImageButton iconBtn = (ImageButton) view.findViewById(R.id.iconBtn);
                        final TextView content = (TextView) view.findViewById(R.id.content);
                        Account account = AccountModel.instance(DyChatActivity.this).getAccountByAccountId(question.getFromAccountId());
                        BitmapUtils.loadImg4Url(DyChatActivity.this, iconBtn, account);
                        iconBtn.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                                if (getLoginedUser().getAccountId().equals(question.getFromAccountId())) {
                                    intent.setClass(DyChatActivity.this, ProfileActivity.class);
                                } else {
                                    intent.setClass(DyChatActivity.this, UserDetailActivity.class);
                                    intent.putExtra("accountId", question.getFromAccountId());
                                    if (friendAccountIdList.contains(question.getFromAccountId())) {
                                        intent.putExtra("is.show.msgbtn", true);
                                    } else {
                                        intent.putExtra("is.show.friendrequestbtn", true);
                                    }
                                }
                                startActivity(intent);
                            }
                        });
                        // Plain setText is used here, so emoji tags in the question text are not
                        // turned into images the way message text is.
                        content.setText(question.getText());
                    }
                } else if (position == 1 && question != null && !Validators.isEmpty(question.getText()) && question.getPicCount() > 0) {
                    // 问题图片
                    final int res;
                    if (question.getFromAccountId().equals(getLoginedUser().getAccountId())) {
                        // 自己提问
                        res = R.layout.msg_right_item;
                    } else {
                        res = R.layout.msg_left_item;
                    }
                    view = getLayoutInflater().inflate(res, null);
                    final ImageButton iconBtn = (ImageButton) view.findViewById(R.id.iconBtn);
                    final ImageView image_pic = (ImageView) view.findViewById(R.id.image_pic);
                    View itemView = view.findViewById(R.id.r1);
                    final TextView content = (TextView) view.findViewById(R.id.content);
                    content.setVisibility(View.GONE);
                    image_pic.setVisibility(View.VISIBLE);
                    // 头像
                    Account account = AccountModel.instance(DyChatActivity.this).getAccountByAccountId(question.getFromAccountId());
                    BitmapUtils.loadImg4Url(DyChatActivity.this, iconBtn, account);
                    iconBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                            if (getLoginedUser().getAccountId().equals(question.getFromAccountId())) {
                                intent.setClass(DyChatActivity.this, ProfileActivity.class);
                            } else {
                                intent.setClass(DyChatActivity.this, UserDetailActivity.class);
                                intent.putExtra("accountId", question.getFromAccountId());
                                if (friendAccountIdList.contains(question.getFromAccountId())) {
                                    intent.putExtra("is.show.msgbtn", true);
                                } else {
                                    intent.putExtra("is.show.friendrequestbtn", true);
                                }
                            }
                            startActivity(intent);
                        }
                    });

                    // 显示图片
                    BitmapUtils.loadImg4Url(DyChatActivity.this, image_pic, question.getRealPicUrl());
                    itemView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (msgListDy.getState() == 0) {
                                // 进入创作画图
                                questionToDoodle();
                            } else {
                                // 显示一张大图
                                Intent intent = new Intent();
                                intent.setClass(DyChatActivity.this, ImageActivity.class);
                                intent.putExtra("param.show.type", 5);
                                intent.putExtra("question.id", question.getId());
                                intent.putExtra("question.url", question.getRealPicUrl());
                                startActivity(intent);
                            }
                        }
                    });
                } else {
                    // diff is the number of question rows, counted as in getCount. Example: with
                    // text and pictures diff is 2, so position 3 shows dyMsgDetailList.get(1);
                    // with a text-only question position 3 shows get(2).
                    int diff = 0;
                    if (question != null) {
                        if (question != null && !Validators.isEmpty(question.getText()) && question.getPicCount() > 0) {
                            diff += 2;
                        } else {
                            diff++;
                        }
                    }

                    // 其它会话内容
                    final int i = position - diff;
                    final MsgDetailDy msgDetailDy = dyMsgDetailList.get(i);
                    final int res;
                    // Messages flagged isOut were sent by this user and use the right-hand layout;
                    // received ones use the left.
                    if (msgDetailDy.isOut()) {
                        res = R.layout.msg_right_item; // 右
                    } else {
                        res = R.layout.msg_left_item; // 左
                    }

                    view = getLayoutInflater().inflate(res, null);
                    final ImageView newMsgView = (ImageView) view.findViewById(R.id.newMsgView);
                    final TextView time = (TextView) view.findViewById(R.id.time);
                    final TextView systemText = (TextView) view.findViewById(R.id.systemText);

                    final TextView content = (TextView) view.findViewById(R.id.content);
                    final ImageView image = (ImageView) view.findViewById(R.id.image);
                    final ImageView image_pic = (ImageView) view.findViewById(R.id.image_pic);

                    final View itemView = view.findViewById(R.id.r1);
                    final ImageButton iconBtn = (ImageButton) view.findViewById(R.id.iconBtn);
                    // A sender id equal to this fixed constant marks a system message. Only
                    // systemText is shown, the avatar and bubble are hidden, and none of the
                    // handlers below are bound.
                    if ("00000000000000000000000000000000".equals(msgDetailDy.getFromAccountId())) {
                        // 系统消息
                        systemText.setVisibility(View.VISIBLE);
                        systemText.setText(msgDetailDy.getContent());
                        content.setVisibility(View.GONE);
                        image.setVisibility(View.GONE);
                        image_pic.setVisibility(View.GONE);
                        iconBtn.setVisibility(View.GONE);
                        itemView.setVisibility(View.GONE);
                    } else {
                        // 头像加载
                        if (msgDetailDy.isOut()) {
                            // 自己头像
                            BitmapUtils.loadImg4Url(DyChatActivity.this, iconBtn, getLoginedUser().getHeadIcon());
                        } else if ("00000000000000000000000000000000".equals(msgDetailDy.getFromAccountId())) {
                            iconBtn.setImageResource(R.drawable.logo72new);
                        } else {
                            Account account = AccountModel.instance(DyChatActivity.this).getAccountByAccountId(msgDetailDy.getFromAccountId());
                            BitmapUtils.loadImg4Url(DyChatActivity.this, iconBtn, account);
                        }
                        // A tap on the avatar opens the own profile for outgoing messages and the
                        // sender's detail page for incoming ones, with the button choice based on
                        // friendAccountIdList.
                        iconBtn.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                                if (msgDetailDy.isOut()) {
                                    intent.setClass(DyChatActivity.this, ProfileActivity.class);
                                } else {
                                    intent.setClass(DyChatActivity.this, UserDetailActivity.class);
                                    // Incoming messages open the detail page of the message
                                    // sender.
                                    intent.putExtra("accountId", msgDetailDy.getFromAccountId());
                                    if (friendAccountIdList.contains(msgDetailDy.getFromAccountId())) {
                                        intent.putExtra("is.show.msgbtn", true);
                                    } else {
                                        intent.putExtra("is.show.friendrequestbtn", true);
                                    }
                                }
                                startActivity(intent);
                            }
                        });

                        // 时间
                        if (i > 0) {
                            MsgDetailDy preMsgDetail = dyMsgDetailList.get(i - 1);
                            if ((msgDetailDy.getReceiveTime().getTime() - preMsgDetail.getReceiveTime().getTime()) < 60000) {
                                // 1分钟内不显示时间
                                time.setVisibility(View.GONE);
                            } else {
                                time.setVisibility(View.VISIBLE);
                            }
                        }
                        time.setText(DateUtils.date2StringByMinute(msgDetailDy.getReceiveTime()));

                        // In a group session, incoming rows also show the sender's real name, or
                        // "[未知]" when that account is not cached.
                        if (toType == ToType.GROUP && !msgDetailDy.isOut()) {
                            TextView name = (TextView) view.findViewById(R.id.name);
                            Account account = AccountModel.instance(DyChatActivity.this).getAccountByAccountId(msgDetailDy.getFromAccountId());
                            name.setText(account == null ? "[未知]" : account.getRealName());
                            name.setVisibility(View.VISIBLE);
                        }

                        // An outgoing unsent message shows a spinner while its send is in flight
                        // (it is in waitSendList) and a resend button otherwise. Resending reuses
                        // the same message object and row.
                        if (msgDetailDy.isOut() && !msgDetailDy.isSent()) {
                            // 未发送成功，那么显示发送按钮
                            ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
                            ImageButton resendBtn = (ImageButton) view.findViewById(R.id.resendBtn);
                            if (waitSendList.contains(msgDetailDy)) {
                                // 等待发送
                                progressBar.setVisibility(View.VISIBLE);
                            } else {
                                resendBtn.setVisibility(View.VISIBLE);
                                resendBtn.setOnClickListener(new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        sendMessage(msgDetailDy, true);
                                    }
                                });
                            }
                        }

                        if (!msgDetailDy.isOut() && !msgDetailDy.isReaded()) {
                            // 不是自己发出去，且未阅读，那么显示新消息红点
                            newMsgView.setVisibility(View.VISIBLE);
                        }

                        // Text whose whole content is a single <a href=...>...</a> element is
                        // rendered as HTML with LinkMovementMethod so the link can be tapped. Any
                        // other text goes through TextViewHtmlUtil, which draws emoji tags as 35
                        // dp square images.
                        if (MsgType.TEXT.getValue() == msgDetailDy.getMsgType()) {
                            if (msgDetailDy.getContent().startsWith("<a href=") && msgDetailDy.getContent().endsWith("</a>")) {
                                content.append(Html.fromHtml(msgDetailDy.getContent()));
                                content.setMovementMethod(LinkMovementMethod.getInstance());
                            } else {
                                // 根据文本中的表情图片数据标签显示图片
                                TextViewHtmlUtil.setTextByBqImg(DyChatActivity.this, content, msgDetailDy.getContent(),
                                        (int) DisplayUtils.getPxByDp(DyChatActivity.this, 35), (int) DisplayUtils.getPxByDp(DyChatActivity.this, 35));
                            }
                        } else if (MsgType.IMAGE.getValue() == msgDetailDy.getMsgType()) {
                            // Image rows show the Bitmap held in the message's contentObj rather
                            // than loading a file here.
                            content.setVisibility(View.GONE);
                            image_pic.setVisibility(View.VISIBLE);
                            image_pic.setImageBitmap((Bitmap) msgDetailDy.getContentObj());
                            itemView.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // In state 0 the image opens the doodle editor: a local
                                    // drawable file is used directly, otherwise loadDyPic
                                    // downloads it first. In other states ImageActivity opens with
                                    // show type 2 and the message id.
                                    if (msgListDy.getState() == 0) {
                                        // 进入创作画图（有本地就使用本地的，没有本地的话就下载）
                                        String fileName = FileUtils.getDrawableFileName(msgDetailDy.getContent());
                                        File file = new File(fileName);
                                        if (!file.exists()) {
                                            loadDyPic(msgDetailDy);
                                        } else {
                                            goToDoodle(msgDetailDy);
                                        }
                                    } else {
                                        // 显示一张大图
                                        Intent intent = new Intent();
                                        intent.setClass(DyChatActivity.this, ImageActivity.class);
                                        intent.putExtra("param.show.type", 2);
                                        intent.putExtra("param.msg.id", msgDetailDy.getId());
                                        startActivity(intent);
                                    }
                                }
                            });
                        } else if (MsgType.VOICE.getValue() == msgDetailDy.getMsgType()) {
                            // 声音处理
                            content.setVisibility(View.GONE);
                            image.setVisibility(View.VISIBLE);

                            itemView.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // A voice message's contentObj holds its id as a String. The
                                    // same value marks the message read (in the DAO and in memory,
                                    // on first playback only) and selects the audio for playVoice.
                                    String id = (String) msgDetailDy.getContentObj();
                                    Log.d("wpchat", "VOICE_ID:" + id);
                                    if (!msgDetailDy.isOut()) {
                                        // 对方的语音消息，如果第一次播放则修改未读状态，同时消除未读消息红点
                                        if (!msgDetailDy.isReaded()) {
                                            msgDetailDyDao.modifyMsgReaded(id);
                                            msgDetailDy.setReaded(true);
                                            newMsgView.setVisibility(View.INVISIBLE);
                                        }
                                    }
                                    mediaPlayerModel.playVoice(id, image, msgDetailDy.isOut(), lastPlayVoiceImage);
                                }
                            });

                            // Shows the length in seconds followed by a double-quote mark; for
                            // example, a length of 12 is shown as 12 followed by that mark.
                            // ChatActivityHelper then adjusts the row layout using the same
                            // length.
                            TextView vioce_length = (TextView) view.findViewById(R.id.vioce_length);
                            vioce_length.setVisibility(View.VISIBLE);
                            vioce_length.setText(msgDetailDy.getVoiceLength() + "\"");

                            ChatActivityHelper.fixVoiceLayoutWidth(DyChatActivity.this, view, msgDetailDy.getVoiceLength());
                        }

                        // Long-press menu: every row offers delete, unsent outgoing messages also
                        // offer resend, and text messages also offer copy. The order of the menu
                        // items must match the switch indexes in each branch.
                        itemView.setOnLongClickListener(new OnLongClickListener() {

                            @Override
                            public boolean onLongClick(View v) {
                                List<String> eventsList = new ArrayList<String>();
                                eventsList.add("删除信息");

                                if (msgDetailDy.isOut() && !msgDetailDy.isSent()) {
                                    // 自己发送的未成功的消息
                                    eventsList.add("重新发送");
                                }

                                AlertDialog.Builder builder = new AlertDialog.Builder(DyChatActivity.this);

                                // For unsent text the list so far is delete, resend. Resend is
                                // moved to the end and copy is put at index 1, giving delete,
                                // copy, resend to match cases 0, 1 and 2. Sent text gives just
                                // delete, copy.
                                if (MsgType.TEXT.getValue() == msgDetailDy.getMsgType()) {
                                    if (msgDetailDy.isOut() && !msgDetailDy.isSent()) {
                                        eventsList.add(eventsList.get(1));
                                        eventsList.set(1, "复制信息");
                                    } else {
                                        eventsList.add("复制信息");
                                    }
                                    builder.setTitle(StringUtil.filterImgTag(msgDetailDy.getContent()));
                                    builder.setItems(eventsList.toArray(new String[0]), new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case 0: // 删除消息
                                                {
                                                    // Deletion removes the stored row first, then the
                                                    // in-memory item, then refreshes the list; text
                                                    // messages are removed by message id.
                                                    msgDetailDyDao.removeMsg(msgDetailDy.getId());
                                                    dyMsgDetailList.remove(msgDetailDy);
                                                    dyMsgListAdapter.notifyDataSetChanged();
                                                }
                                                    break;
                                                case 1: { // 复制消息
                                                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                                    cmb.setText(msgDetailDy.getContent());
                                                }
                                                    break;
                                                case 2: // 发送消息
                                                    sendMessage(msgDetailDy, true);
                                                    break;
                                            }
                                        }
                                    });
                                } else if (MsgType.IMAGE.getValue() == msgDetailDy.getMsgType()) {
                                    // The image and voice menus are delete, plus resend at index 1
                                    // for unsent outgoing messages.
                                    builder.setTitle("[图片]");
                                    builder.setItems(eventsList.toArray(new String[0]), new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case 0: // 删除消息
                                                {
                                                    // Image deletion uses the content, which is the
                                                    // image file id, both for the stored row and for the
                                                    // local drawable file.
                                                    msgDetailDyDao.removeMsg(msgDetailDy.getContent());
                                                    FileUtils.deleteDrawable(msgDetailDy.getContent());
                                                    dyMsgDetailList.remove(msgDetailDy);
                                                    dyMsgListAdapter.notifyDataSetChanged();
                                                }
                                                    break;
                                                case 1: // 发送消息
                                                    sendMessage(msgDetailDy, true);
                                                    break;
                                            }
                                        }
                                    });
                                } else if (MsgType.VOICE.getValue() == msgDetailDy.getMsgType()) {
                                    builder.setTitle("[语音]");
                                    builder.setItems(eventsList.toArray(new String[0]), new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case 0: // 删除消息
                                                {
                                                    // Voice deletion uses the voice id from contentObj
                                                    // both for the stored row and for the voice file.
                                                    msgDetailDyDao.removeMsg((String) msgDetailDy.getContentObj());
                                                    FileUtils.deleteVoice((String) msgDetailDy.getContentObj());
                                                    dyMsgDetailList.remove(msgDetailDy);
                                                    dyMsgListAdapter.notifyDataSetChanged();
                                                }
                                                    break;
                                                case 1: // 发送消息
                                                    sendMessage(msgDetailDy, true);
                                                    break;
                                            }
                                        }
                                    });
                                }
                                builder.create().show();
                                return true;
                            }
                        });
                    }
                }
                return view;
            }
        };
        listView.setAdapter(dyMsgListAdapter);
        // Posted so the jump to the last row runs after the list has processed the new adapter,
        // rather than immediately inside setup.
        listView.post(new Runnable() {

            @Override
            public void run() {
                listView.setSelection(listView.getAdapter().getCount() - 1);
            }
        });

        // Press-and-hold recording: ACTION_DOWN starts recording and ACTION_UP stops and sends. A
        // network and an SD card are both required; without them the touch is consumed with a
        // toast and nothing is recorded.
        voiceBtn.setOnTouchListener(new OnTouchListener() {

            // Runs 500 ms after the recorder reports it has started. It swaps the progress spinner
            // for the speaking image and starts the speaking clock.
            private final Runnable delayed = new Runnable() {
                public void run() {
                    progressBar.setVisibility(View.INVISIBLE);
                    speakImg.setVisibility(View.VISIBLE);
                    recordStartSpeakTime = System.currentTimeMillis();
                }
            };

            // Stop posted for 61 s after the recording starts. If the button is still held at that
            // point, recording ends here and the voice message is sent with a fixed length of 60.
            // ACTION_UP cancels it.
            private final Runnable stopDelayed = new Runnable() {
                public void run() {
                    mediaRecorderModel.stopRecord(new MediaRecorderModel.OnRecordStopedListener() {

                        @Override
                        public void onTooShort() {
                            // 声音太短
                        }

                        @Override
                        public void onRecordStoped(boolean success, String fileId) {
                            voiceBtn.setEnabled(true);
                            errorTextView.setVisibility(View.INVISIBLE);
                            speakImg.setVisibility(View.INVISIBLE);
                            voiceSpeakLayout.setVisibility(View.INVISIBLE);
                            if (success) {
                                MsgDetailDy detailDy = new MsgDetailDy(fileId, sessionId, getLoginedUser().getAccountId(), "", toType.getValue(), toId, true,
                                        MsgType.VOICE.getValue(), fileId, new Date(), true, false, 60);
                                detailDy.setContentObj(fileId);
                                sendMessage(detailDy, false);
                            }
                        }
                    });
                }
            };

            public boolean onTouch(View v, MotionEvent event) {
                if (!ContextUtils.hasNetwork(DyChatActivity.this)) {
                    ToastUtils.displayTextShort(DyChatActivity.this, "请先连接Wifi或蜂窝网络");
                    return true;
                }
                if (!ContextUtils.hasSdCard()) {
                    ToastUtils.displayTextShort(DyChatActivity.this, "没有安装SD卡时不能使用图片、语音等功能，请安装SD卡");
                    return true;
                }

                // Any voice that is playing is stopped first. Both timers are posted only once the
                // recorder calls back that it has started. Returning false lets the Button process
                // the event as well, so the gesture continues to ACTION_UP.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Log.d("wpchat", "down");
                    voiceBtn.setText("松开结束");
                    voiceSpeakLayout.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    mediaPlayerModel.resetIfPlaying(); // 如果正在播放，那么先停止
                    mediaRecorderModel.startRecord(new MediaRecorderModel.OnRecordStartedListener() {

                        @Override
                        public void onRecordStarted() {
                            handler.postDelayed(delayed, 500);
                            handler.postDelayed(stopDelayed, 61 * 1000);
                        }
                    });
                    return false;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // 停止录音
                    handler.removeCallbacks(stopDelayed);
                    Log.d("wpchat", "up");
                    voiceBtn.setText("按下说话");
                    mediaRecorderModel.stopRecord(new MediaRecorderModel.OnRecordStopedListener() {

                        @Override
                        public void onTooShort() {
                            // On a too-short recording the button is disabled, the error text is
                            // shown, and the pending 500 ms step is cancelled so the speaking
                            // clock is not started from this press.
                            voiceBtn.setEnabled(false);
                            speakImg.setVisibility(View.INVISIBLE);
                            errorTextView.setVisibility(View.VISIBLE);
                            handler.removeCallbacks(delayed);
                            progressBar.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onRecordStoped(boolean success, String fileId) {
                            voiceBtn.setEnabled(true);
                            errorTextView.setVisibility(View.INVISIBLE);
                            speakImg.setVisibility(View.INVISIBLE);
                            voiceSpeakLayout.setVisibility(View.INVISIBLE);
                            if (success) {
                                // Length is whole seconds since the speaking clock started,
                                // truncated. Example: a release 12,400 ms after the clock started
                                // gives 12. The clock starts 500 ms after recording begins, so
                                // that first half second is not counted.
                                int speakTime = (int) ((System.currentTimeMillis() - recordStartSpeakTime) / 1000);
                                MsgDetailDy detailDy = new MsgDetailDy(fileId, sessionId, getLoginedUser().getAccountId(), "", toType.getValue(), toId, true,
                                        MsgType.VOICE.getValue(), fileId, new Date(), true, false, speakTime);

                                detailDy.setContentObj(fileId);
                                sendMessage(detailDy, false);
                            }
                        }
                    });
                }
                return false;
            }
        });
    }

    /**
     * Hides the input bar for every state other than 0; this method only hides it.
     */
    private void changeInputBar() {
        if (msgListDy.getState() != 0) { // 仅合法状态有回复输入栏
            r2.setVisibility(View.GONE);
        }
    }

    /**
     * 根据会话状态变更右按钮和星评显示的操作按钮
     */
    private void changeRightBtn() {
        // Rebuilds the right title button and the star panel from msgListDy's current state. Every
        // state change in this class calls it again, which also replaces the old click handler.
        // When the session was started by someone else, the logged-in user is the answerer: in
        // state 0 they can give up, and in any other state the button is hidden.
        if (!msgListDy.getFromAccountId().equals(getLoginedUser().getAccountId())) {
            // 对方答疑
            if (msgListDy.getState() == 0) {
                // 提问状态
                rightBtn.setVisibility(View.VISIBLE);
                rightBtn.setText("放弃答疑");
                rightBtn.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String tipStr = "确认您要放弃答疑？";

                        // After confirmation GiveUpTask runs with the session and peer ids.
                        // Success moves the session to state 3 with a give-up tip; failure codes
                        // are handled by giveUpDySessionFail, which may move it to another state.
                        AlertDialogUtils.showConfirm(DyChatActivity.this, tipStr, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                GiveUpTask task = new GiveUpTask(DyChatActivity.this);
                                task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<Integer>() {

                                    @Override
                                    public void successCallback(Result<Integer> result) {
                                        modifyMsgListDyState(3, "11111111111111111111000000000007", "您好！您已成功放弃本次答疑。");
                                    }
                                });
                                task.setAsyncTaskFailCallback(new AsyncTaskFailCallback<Integer>() {

                                    @Override
                                    public void failCallback(Result<Integer> result) {
                                        giveUpDySessionFail(result);
                                    }
                                });
                                task.execute(sessionId, toId);
                            }
                        });
                    }
                });
            } else {
                rightBtn.setVisibility(View.INVISIBLE);
            }
        } else {
            // 自己提问
            switch (msgListDy.getState()) {
                // Finish button: EndSessionTask success moves the session to state 1 and adds the
                // end tip. Failure codes may still move it to another state in endDySessionFail.
                case 0: {
                    bigStarSelLayout.setVisibility(View.GONE);
                    rightBtn.setVisibility(View.VISIBLE);
                    rightBtn.setText("完成答疑");
                    rightBtn.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            EndSessionTask task = new EndSessionTask(DyChatActivity.this);
                            task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<Integer>() {

                                @Override
                                public void successCallback(Result<Integer> result) {
                                    modifyMsgListDyState(1, "11111111111111111111000000000009", "您好，本次答疑已结束。");
                                }
                            });
                            task.setAsyncTaskFailCallback(new AsyncTaskFailCallback<Integer>() {

                                @Override
                                public void failCallback(Result<Integer> result) {
                                    endDySessionFail(result);
                                }
                            });
                            task.execute(sessionId, toId);
                        }
                    });
                    break;
                }
                // States 1 and 2 behave the same way. The button opens the star panel and moves
                // the session to 10 in both the DAO and memory, then redraws so the button becomes
                // the rating submit.
                case 1: {
                    // 需要评价
                    bigStarSelLayout.setVisibility(View.GONE);
                    rightBtn.setVisibility(View.VISIBLE);
                    rightBtn.setText("评价");
                    rightBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            bigStarSelLayout.setVisibility(View.VISIBLE);
                            msgListDyDao.modifyState(10, sessionId, getLoginedUser().getAccountId());
                            msgListDy.setState(10);
                            changeRightBtn();
                        }
                    });
                    break;
                }
                case 2: {
                    // 超时
                    bigStarSelLayout.setVisibility(View.GONE);
                    rightBtn.setVisibility(View.VISIBLE);
                    rightBtn.setText("评价");
                    rightBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            bigStarSelLayout.setVisibility(View.VISIBLE);
                            msgListDyDao.modifyState(10, sessionId, getLoginedUser().getAccountId());
                            msgListDy.setState(10);
                            changeRightBtn();
                        }
                    });

                    break;
                }
                // Re-asking needs a question id on the session and a locally stored question for
                // this account; otherwise a toast says the question no longer exists.
                case 3: {
                    // 被放弃
                    bigStarSelLayout.setVisibility(View.GONE);
                    rightBtn.setVisibility(View.VISIBLE);
                    rightBtn.setText("重新提问");
                    rightBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String questionId = msgListDy.getQuestionId();
                            if (Validators.isEmpty(questionId)) {
                                ToastUtils.displayTextShort(DyChatActivity.this, "问题已不存在，请重新去维护提问吧");
                            } else {
                                final QuestionDao questionDao = new QuestionDao();
                                final Question question = questionDao.getQuestionById(questionId, getLoginedUser().getAccountId());
                                if (question == null) {
                                    ToastUtils.displayTextShort(DyChatActivity.this, "问题已不存在，请重新去维护提问吧");
                                } else {
                                    ReQuestionTask reQuestionTask = new ReQuestionTask(DyChatActivity.this);
                                    reQuestionTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<Integer>() {

                                        @Override
                                        public void successCallback(Result<Integer> result) {
                                            // On success the question goes back to state 0 with a
                                            // new creation time and no target answerer, and the
                                            // session becomes 20. A system tip is added before the
                                            // screen leaves for the frame tab.
                                            questionDao.modifyStateAndCreationTimeById(question.getId(), 0, new Date(), getLoginedUser().getAccountId());

                                            msgListDyDao.modifyState(20, sessionId, getLoginedUser().getAccountId());
                                            msgListDy.setState(20);
                                            changeRightBtn();

                                            questionDao.modifyQuestionToAccountId("", question.getId(), getLoginedUser().getAccountId());

                                            String messageId = SecurityUtils.encodeByMD5("11111111111111111111000000000010" + sessionId);
                                            MsgDetailDyModel.addMsgDetailDyFromSysToMe(DyChatActivity.this, sessionId, getLoginedUser(), "问题已重新发送，请稍等。", messageId);

                                            finishAllAndGotoFrame(FrameActivity.TAB_2);

                                            // The question amount is deducted from the local
                                            // balance cache, and the broadcast tells other screens
                                            // to redraw the balance.
                                            AccountModel.instance(DyChatActivity.this).minusBalanceByAccountId(getLoginedUser().getAccountId(), question.getAmount());
                                            sendBroadcast(new Intent("notice.to.modifybalance"));
                                        }
                                    });
                                    reQuestionTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback<Integer>() {

                                        @Override
                                        public void failCallback(Result<Integer> result) {
                                            // Failure codes from ReQuestionTask: 3 means the
                                            // question is missing, 4 means the balance is too low,
                                            // and anything else gets a generic message.
                                            switch (result.getValue()) {
                                                case 3:
                                                    ToastUtils.displayTextShort(DyChatActivity.this, "问题不存在");
                                                    break;
                                                case 4:
                                                    ToastUtils.displayTextShort(DyChatActivity.this, "余额不足");
                                                    break;
                                                default:
                                                    ToastUtils.displayTextShort(DyChatActivity.this, "重新提交问题失败");
                                                    break;
                                            }
                                        }
                                    });
                                    reQuestionTask.execute(questionId);
                                }
                            }
                        }
                    });
                    break;
                }
                // A rated session offers the peer's detail page, with the message or
                // friend-request button chosen from friendAccountIdList.
                case 4: { // 评完价了

                    bigStarSelLayout.setVisibility(View.GONE);
                    rightBtn.setVisibility(View.VISIBLE);
                    rightBtn.setText("个人信息");
                    rightBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(DyChatActivity.this, UserDetailActivity.class);
                            intent.putExtra("accountId", toId);
                            if (friendAccountIdList.contains(toId)) {
                                intent.putExtra("is.show.msgbtn", true);
                            } else {
                                intent.putExtra("is.show.friendrequestbtn", true);
                            }
                            startActivity(intent);
                        }
                    });
                    break;
                }
                // Submitting needs at least one star. If the session is already 4 it is only
                // persisted and redrawn. Otherwise MarkSessionTask sends the session, rating and
                // peer, and markDySession completes the rating on success or when the server
                // answers 4 (already rated).
                case 10: { // 准备评价

                    bigStarSelLayout.setVisibility(View.VISIBLE);
                    rightBtn.setVisibility(View.VISIBLE);
                    rightBtn.setText("提交评价");
                    rightBtn.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (-1 == starSelIndex) {
                                ToastUtils.displayTextShort(DyChatActivity.this, "请评价老师，至少一颗星");
                            } else {
                                if (4 == msgListDy.getState()) {
                                    ToastUtils.displayTextShort(DyChatActivity.this, "您已评价本次答疑");
                                    bigStarSelLayout.setVisibility(View.GONE);
                                    msgListDyDao.modifyState(4, sessionId, getLoginedUser().getAccountId());
                                    msgListDy.setState(4);
                                    changeRightBtn();
                                } else {
                                    MarkSessionTask task = new MarkSessionTask(DyChatActivity.this);
                                    task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<Integer>() {

                                        @Override
                                        public void successCallback(Result<Integer> result) {
                                            markDySession();
                                        }
                                    });
                                    task.setAsyncTaskFailCallback(new AsyncTaskFailCallback<Integer>() {

                                        @Override
                                        public void failCallback(Result<Integer> result) {
                                            switch (result.getValue()) {
                                                case 3: {
                                                    ToastUtils.displayTextShort(DyChatActivity.this, "回答者用户信息不存在");
                                                    break;
                                                }
                                                case 4: {
                                                    ToastUtils.displayTextShort(DyChatActivity.this, "该答疑会话已经评价过，不能再评价");
                                                    markDySession();
                                                    break;
                                                }
                                                case 5: {
                                                    ToastUtils.displayTextShort(DyChatActivity.this, "评价的答疑会话不存在");
                                                    break;
                                                }
                                            }
                                        }
                                    });
                                    task.execute(sessionId, starSelIndex, toId);
                                }
                            }
                        }
                    });
                    break;
                }
                // After a re-ask nothing more can be done on this screen: the button, the star
                // panel and the input bar are all hidden.
                case 20: { // 重新提问了

                    bigStarSelLayout.setVisibility(View.GONE);
                    rightBtn.setVisibility(View.GONE);
                    r2.setVisibility(View.GONE);
                    break;
                }
            }
        }
    }

    /**
     * 监听器
     */
    private void initListener() {

        // Zero divider height removes the gap between chat bubbles.
        listView.setDividerHeight(0);

        // Switch to voice mode: shows the hold-to-talk button, hides the text field and the send
        // button, closes the tool panel and hides the keyboard.
        sendBtn1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                sendBtn1.setVisibility(View.INVISIBLE);
                sendBtn2.setVisibility(View.VISIBLE);

                voiceBtn.setVisibility(View.VISIBLE);
                content.setVisibility(View.INVISIBLE);
                sendBtn.setVisibility(View.INVISIBLE);
                hidenWeixinTool();
                showSoftInput(false);
            }
        });

        // Switch back to text mode: restores the text field and the send button, focuses the field
        // and asks for the keyboard.
        sendBtn2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                sendBtn1.setVisibility(View.VISIBLE);
                sendBtn2.setVisibility(View.INVISIBLE);
                content.setVisibility(View.VISIBLE);
                voiceBtn.setVisibility(View.INVISIBLE);
                sendBtn.setVisibility(View.VISIBLE);
                content.requestFocus();
                hidenWeixinTool();
                showSoftInput(true);
            }
        });

        // Touching the list hides the keyboard. Returning false leaves scrolling and row clicks to
        // the list.
        listView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showSoftInput(false);
                return false;
            }
        });

        rootLayout.setOnKeyBoardStateChangListener(new RelativeLayout.OnKeyBoardStateChangListener() {

            public void onKeyBoardStateChanged(boolean isShow) {
                isKeyboardShowing = isShow;
            }
        });

        // Sending text requires a network, and empty input is ignored. The field is cleared and
        // the panel closed before the message, with a fresh UUID as its id, goes to sendMessage.
        sendBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!ContextUtils.hasNetwork(DyChatActivity.this)) {
                    ToastUtils.displayTextShort(DyChatActivity.this, "请先连接Wifi或蜂窝网络");
                    return;
                }
                Editable e = content.getEditableText();
                String conStr = e.toString();
                if (!"".equals(conStr) && conStr != null) {
                    content.setText("");
                    hidenWeixinTool();
                    sendMessage(new MsgDetailDy(UUIDUtils.createId(), sessionId, getLoginedUser().getAccountId(), toId, toType.getValue(), toId, true,
                            MsgType.TEXT.getValue(), conStr, new Date(), true, false, 0), false);
                }
            }
        });

        // The tools in this panel produce images, hence the same network and SD-card checks as
        // voice before the panel is toggled.
        sendBtn3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!ContextUtils.hasNetwork(DyChatActivity.this)) {
                    ToastUtils.displayTextShort(DyChatActivity.this, "请先连接Wifi或蜂窝网络");
                    return;
                }
                if (!ContextUtils.hasSdCard()) {
                    ToastUtils.displayTextShort(DyChatActivity.this, "没有安装SD卡时不能使用图片、语音等功能，请安装SD卡");
                    return;
                }

                if (weixinTool.getVisibility() == View.GONE) {
                    showWeixinTool();
                } else {
                    hidenWeixinTool();
                }
            }
        });

        weixinToolGridView.setAdapter(new ImageAdapter(this, ImagesResource.getWeiXinToolImages()));
        weixinToolGridView.setOnItemClickListener(new OnItemClickListener() {

            @SuppressWarnings("unused")
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int postion, long arg3) {

                // Grid positions: 0 opens the album picker, 1 opens the camera and keeps its
                // output Uri for onActivityResult, 2 swaps in the emoji grid on a white background
                // and switches the input bar to text mode so picked emoji go into the text field.
                switch (postion) {
                    case 0:
                        // 选择相册照片
                        weixinTool.setVisibility(View.GONE);
                        ImageContextUtils.getMediaStoreImage(DyChatActivity.this, REQUEST_LOAD_IMAGE);
                        break;
                    case 1:
                        weixinTool.setVisibility(View.GONE);
                        captureResultUri = ImageContextUtils.getImageFromCamera(DyChatActivity.this, REQUEST_LOAD_IMAGE_CAMERA);
                        break;
                    case 2:
                        weixinToolGridView.setVisibility(View.GONE);
                        weixinBgGridView.setVisibility(View.VISIBLE);
                        weixinBgGridView.setAdapter(new ImageAdapter(DyChatActivity.this, ImagesResource.getBqImages()));
                        weixinTool.setBackgroundColor(Color.WHITE);
                        // 切换发送按钮
                        sendBtn1.setVisibility(View.INVISIBLE);
                        sendBtn2.setVisibility(View.VISIBLE);
                        content.setVisibility(View.VISIBLE);
                        voiceBtn.setVisibility(View.INVISIBLE);
                        sendBtn.setVisibility(View.VISIBLE);
                        content.requestFocus();
                        break;
                }
            }
        });

        weixinBgGridView.setAdapter(new ImageAdapter(this, ImagesResource.getBqImages()));
        weixinBgGridView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int n, long arg3) {
                // The tapped position becomes a two-digit key: 5 gives "05" and 12 stays "12". The
                // key selects the drawable and builds an img tag, which is inserted at the cursor
                // as an image span, so the field holds the tag text while showing the picture.
                String imageKey = StringUtil.addStringLeft(String.valueOf(n), "0", 2);
                int resid = ImagesResource.getBqImageMap().get(imageKey);
                // <img>,resid
                String imgStr = StringUtil.getImgTag(imageKey);
                SpannableString spannableString = SpannableStringUtils.getImageSpan(DyChatActivity.this, imgStr, resid);
                content.getEditableText().insert(content.getSelectionStart(), spannableString);
            }
        });
    }

    /**
     * Fetches the given accounts in the background. If any come back, it stores them in
     * AccountModel, sets the title from the first returned account for a one-to-one session, and
     * redraws the list so avatars and names refresh. An empty id list does nothing, and no failure
     * callback is set.
     */
    private void tryUpdateUser(final String... accountIds) {
        if (!Validators.isEmpty(accountIds)) {
            GetAccountsByAccountIdsTask task = new GetAccountsByAccountIdsTask(this, false);
            task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<ArrayList<Account>>() {

                @Override
                public void successCallback(Result<ArrayList<Account>> result) {
                    List<Account> accountList = result.getValue();
                    if (!Validators.isEmpty(accountList)) {
                        AccountModel.instance(DyChatActivity.this).addOrModifyAccountUsers(accountList.toArray(new Account[accountList.size()]));
                        if (toType == ToType.USER) {
                            title.setText(accountList.get(0).getRealName());
                        }
                        dyMsgListAdapter.notifyDataSetChanged();
                    }
                }

            });
            task.execute(getLoginedUser(), accountIds);
        }
    }

    /**
     * Only acts when the requested state differs from the tracked keyboard state. Showing targets
     * the text field; hiding uses the window token of the decor view.
     */
    public void showSoftInput(boolean isShow) {
        if (isShow != isKeyboardShowing) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

            if (isShow) {
                // 显示
                imm.showSoftInput(content, InputMethodManager.SHOW_IMPLICIT);
            } else {
                // 隐藏
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Only RESULT_OK is handled. Camera photos are resized by ImageUtils with 900 and 900 into a
     * jpg named by a new id under IMAGE_PATH. A thumbnail decoded with a 100 by 100 sample target
     * becomes the row bitmap, and the message is sent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (Activity.RESULT_OK == resultCode) {
            if (REQUEST_LOAD_IMAGE_CAMERA == requestCode) {
                try {
                    String id = UUIDUtils.createId();
                    String fileName = Constants.IMAGE_PATH + id + ".jpg";
                    ImageUtils.changeOppositeSize(captureResultUri.getPath(), fileName, 900, 900, false);

                    MsgDetailDy detailDy = new MsgDetailDy(id, sessionId, getLoginedUser().getAccountId(), "", toType.getValue(), toId, true,
                            MsgType.IMAGE.getValue(), id, new Date(), true, false, 0);

                    Bitmap bitmapSrc = BitmapDecoderUtils.decodeSampledBitmapFromFile(FileUtils.getChatSmallOrBigPicPath(id), 100, 100);
                    detailDy.setContentObj(bitmapSrc);
                    sendMessage(detailDy, false);
                } catch (Exception e) {
                    Log.e("wpchat", "", e);
                }
                // The camera's own file is deleted after the try block, so it is removed whether
                // or not the resize and send succeeded.
                new File(captureResultUri.getPath()).delete();
            } else if (REQUEST_LOAD_IMAGE == requestCode) {
                Uri selectedImage = data.getData();
                String id = UUIDUtils.createId();
                String fileName = FilePathUtils.getImagesFileName(id);
                try {
                    InputStream in = getContentResolver().openInputStream(selectedImage);
                    Log.d("wpchat", "in.size():" + in.available());

                    IOUtils.inputStreamToFile(new BufferedInputStream(in), Constants.IMAGE_PATH_TEMP_ALBUMPIC);
                    ImageUtils.changeOppositeSize(Constants.IMAGE_PATH_TEMP_ALBUMPIC, fileName, 900, 900, false);
                } catch (Exception e) {
                    Log.e("wpchat", "", e);
                }
                MsgDetailDy detailDy = new MsgDetailDy(id, sessionId, getLoginedUser().getAccountId(), "", toType.getValue(), toId, true, MsgType.IMAGE.getValue(), id,
                        new Date(), true, false, 0);
                Bitmap bitmapSrc = BitmapDecoderUtils.decodeSampledBitmapFromFile(FileUtils.getChatSmallOrBigPicPath(id), 100, 100);
                detailDy.setContentObj(bitmapSrc);
                sendMessage(detailDy, false);
            } else {
                LogUtils.debug("答疑界面DyChatActivity未处理返回数据");
            }
        }
    }

    /**
     * With isResend false the message is new: it is stored, the session's modify time is bumped,
     * it is appended, and the list jumps to the end. With isResend true the existing row is
     * reused. In both cases it joins waitSendList so its row shows a spinner, and a new thread
     * performs the network send.
     */
    private void sendMessage(final MsgDetailDy detailDy, boolean isResend) {

        if (!isResend) {
            msgDetailDyDao.addDetailDys(detailDy); // 消息详细
            msgListDyDao.modifyModifyTime(msgListDy.getSeesionId(), getLoginedUser().getAccountId(), new Date());
            dyMsgDetailList.add(detailDy);
        }
        waitSendList.add(detailDy);
        dyMsgListAdapter.notifyDataSetChanged();
        if (!isResend) {
            listView.setSelection(listView.getAdapter().getCount() - 1);
        }
        new Thread() {

            @Override
            public void run() {

                try {

                    byte[] bs = null;
                    String fileFormat = "";
                    // Payload per type: text as UTF-8 bytes; images as the drawable file bytes for
                    // the content id, in jpg format; voice as the voice file bytes for the id in
                    // contentObj, in amr format. Any other type sends null bytes with an empty
                    // format.
                    if (detailDy.getMsgType() == MsgType.TEXT.getValue()) {
                        bs = StringUtil.getBytes(detailDy.getContent(), "utf-8");
                    } else if (detailDy.getMsgType() == MsgType.IMAGE.getValue()) {
                        bs = FileUtils.getDrawableBytes(detailDy.getContent());
                        fileFormat = "jpg";
                    } else if (detailDy.getMsgType() == MsgType.VOICE.getValue()) {
                        bs = FileUtils.getVoiceBytes((String) detailDy.getContentObj());
                        fileFormat = "amr";
                    }

                    // The message carries the session id, peer type and id, message type, bytes,
                    // format and voice length; the boolean result decides the UI update.
                    final boolean sendSuccess = MsgSendUtils.sendWillSplitedMessage(null,
                            new WpdyFromClientMsgMessage(sessionId, toType.getValue(), toId, detailDy.getMsgType(), bs, fileFormat, detailDy.getVoiceLength()));

                    // Back on the main thread the message leaves waitSendList. Only a successful
                    // send marks it sent, in memory and in the DAO, so after a failure the refresh
                    // shows the resend button.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            waitSendList.remove(detailDy);
                            if (sendSuccess) {
                                detailDy.setSent(true);
                                if (msgDetailDyDao != null) {
                                    msgDetailDyDao.modifyMsgSent(detailDy.getId());
                                }
                            }

                            dyMsgListAdapter.notifyDataSetChanged();
                        }
                    });

                } catch (Exception e) {
                    Log.e("wpchat", "", e);
                }
            }
        }.start();
    }

    /**
     * Closes the panel and resets it to the tool grid and its background, undoing what position 2
     * of the tool grid changes.
     */
    private void hidenWeixinTool() {
        weixinTool.setVisibility(View.GONE);
        weixinToolGridView.setVisibility(View.VISIBLE);
        weixinBgGridView.setVisibility(View.GONE);
        weixinTool.setBackgroundResource(R.drawable.weixin_bq_bg);
    }

    private void showWeixinTool() {
        weixinTool.setVisibility(View.VISIBLE);
    }

    /**
     * Skips a message that the list already contains, so a repeated broadcast for the same message
     * adds no second row; otherwise it appends, redraws and scrolls to the end.
     */
    private void addMsgDetailAndRefresh(MsgDetailDy msgDetailDy) {
        if (!dyMsgDetailList.contains(msgDetailDy)) {
            dyMsgDetailList.add(msgDetailDy);
            dyMsgListAdapter.notifyDataSetChanged();
            listView.setSelection(listView.getAdapter().getCount() - 1);
        }
    }

    /**
     * Registers six receivers. One adds new messages for this session, four move the session to a
     * pushed state, and one sends images coming back from the doodle editor.
     */
    private void initReceiver() {
        dyNewMessageReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts for other sessions are ignored.
                String receiverSessionId = intent.getStringExtra(SESSION_ID);
                if (StringUtils.equals(receiverSessionId, sessionId)) {
                    String msgId = intent.getStringExtra(MSG_ID);
                    final MsgDetailDy msgDetailDy = msgDetailDyDao.getMsgDetailDyById(msgId);
                    // 文字、图片类消息立即置为已读
                    if (msgDetailDy.getMsgType() == MsgType.TEXT.getValue() || msgDetailDy.getMsgType() == MsgType.IMAGE.getValue()) {
                        msgDetailDyDao.modifyMsgReaded(msgId);
                        msgDetailDy.setReaded(true);
                    }

                    addMsgDetailAndRefresh(msgDetailDy);
                }
            }
        };
        ReceiverUtils.registerReceiver(this, dyNewMessageReceiver, "action.new.weixin.message.dy");

        // The state broadcasts change only the in-memory state and then redraw; they do not write
        // MsgListDyDao. "to.client.sys.forceend.session" sets 2, the finish action sets 1, the
        // mark action sets 4 and the give-up action sets 3.
        toClientSysForceedSessionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                msgListDy.setState(2);
                changeInputBar();
                changeRightBtn();
            }
        };
        ReceiverUtils.registerReceiver(this, toClientSysForceedSessionReceiver, "to.client.sys.forceend.session");

        toTeacherTheStudentFinishSessionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                msgListDy.setState(1);
                changeInputBar();
                changeRightBtn();
            }

        };
        ReceiverUtils.registerReceiver(this, toTeacherTheStudentFinishSessionReceiver, "to.teacher.the.student.finish.session");

        toTeacherTheStudentMarkSessionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                msgListDy.setState(4);
                changeInputBar();
                changeRightBtn(); // 答疑结束
            }
        };
        ReceiverUtils.registerReceiver(this, toTeacherTheStudentMarkSessionReceiver, "to.teacher.the.student.mark.session");

        toStudentTheTeacherGiveUpSessionReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                msgListDy.setState(3);
                changeInputBar();
                changeRightBtn(); // 答疑结束
            }
        };
        ReceiverUtils.registerReceiver(this, toStudentTheTeacherGiveUpSessionReceiver, "to.student.the.teacher.giveup.session");

        // Handles an edited image. The output file is resized into a new image id, sent as an
        // image message, and then both edit files are deleted. It stays registered for the whole
        // activity, so it serves both message-image and question-image edits.
        imageDoodleReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String doodleImageOutputPath = intent.getStringExtra("doodle.image.output.path");

                String id = UUIDUtils.createId();
                String fileName = Constants.IMAGE_PATH + id + ".jpg";
                try {
                    ImageUtils.changeOppositeSize(doodleImageOutputPath, fileName, 900, 900, false);
                } catch (Exception e) {
                    Log.e("wpchat", "", e);
                }
                final MsgDetailDy detailDy = new MsgDetailDy(id, sessionId, getLoginedUser().getAccountId(), "", toType.getValue(), toId, true,
                        MsgType.IMAGE.getValue(), id, new Date(), true, false, 0);

                Bitmap bitmapSrc = BitmapDecoderUtils.decodeSampledBitmapFromFile(FileUtils.getChatSmallOrBigPicPath(id), 100, 100);
                detailDy.setContentObj(bitmapSrc);
                sendMessage(detailDy, false);
                com.selmelia.andframe.bigapple.io.FileUtils.deleteFileOrDirectoryQuietly(Constants.EDIT_PIC);
                com.selmelia.andframe.bigapple.io.FileUtils.deleteFileOrDirectoryQuietly(Constants.EDIT_PIC_TEMP);
            }
        };
        ReceiverUtils.registerReceiver(this, imageDoodleReceiver, "doodle.image");
    }

    /**
     * 下载收到的图片，完成后进入画图
     */
    private void loadDyPic(final MsgDetailDy msgDetailDy) {

        // Downloads only an incoming image with no local file. The user's own images, and images
        // already on disk, do nothing here.
        boolean exists = FileUtils.isDrawableExists(msgDetailDy.getContent());
        if (!exists && !msgDetailDy.isOut()) {
            progressBar2.setVisibility(View.VISIBLE);
            progressTextView.setText("0%");
            // The download runs on imageGetThread, and each progress callback posts the percent
            // text to the UI thread.
            imageGetThread = new Thread() {

                @Override
                public void run() {
                    boolean success = MsgClient.getInstance().sendImageGetMessage(null, new WpdyImageMessage(msgDetailDy.getId()), new OnProgressListener() {

                        @Override
                        public void onProgressChanged(final int percent) {
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    progressTextView.setText(percent + "%");
                                }
                            });
                        }
                    });
                    // An interrupted thread only clears the overlay, a failed download also shows
                    // a toast, and a successful one clears the overlay and opens the doodle
                    // editor.
                    if (Thread.currentThread().isInterrupted()) {
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                progressBar2.setVisibility(View.GONE);
                                progressTextView.setText("");
                            }
                        });
                    } else if (!success) {
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                progressBar2.setVisibility(View.GONE);
                                progressTextView.setText("");
                                ToastUtils.displayTextShort(DyChatActivity.this, "下载图片失败，请稍后重试");
                            }
                        });
                    } else {
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                progressBar2.setVisibility(View.GONE);
                                progressTextView.setText("");
                                goToDoodle(msgDetailDy);
                            }
                        });
                    }
                }
            };
            imageGetThread.start();
        }
    }

    /**
     * 将有本地的消息直接弄过去，再弄去画图
     * 
     * @param msgDetailDy
     */
    private void goToDoodle(MsgDetailDy msgDetailDy) {
        // Makes sure the edit directory exists, then copies the chat picture to both EDIT_PIC_TEMP
        // (editor input) and EDIT_PIC (editor output) so the editor starts from the original.
        // DoodleMainActivity then starts with type 2; copy errors are only logged and the editor
        // still opens.
        File editFile = new File(Constants.EDIT_PIC);
        File fileDir = editFile.getParentFile();
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }

        // 本地存在，则拷贝到EDIT_PIC_TEMP并且作为默认的待编辑的被编辑图片
        String fileName = FileUtils.getChatSmallOrBigPicPath(msgDetailDy.getContent());
        File file = new File(fileName);
        if (file.exists()) {
            try {
                FileUtils.copyFile(file, new File(Constants.EDIT_PIC_TEMP));
                FileUtils.copyFile(file, new File(Constants.EDIT_PIC));
            } catch (Exception e) {
                LogUtils.error(e);
            }
        }

        Intent intent = new Intent();
        intent.setClass(DyChatActivity.this, DoodleMainActivity.class);
        intent.putExtra("doodle.image.input.path", Constants.EDIT_PIC_TEMP);
        intent.putExtra("doodle.image.output.path", Constants.EDIT_PIC);
        intent.putExtra("type", 2);
        startActivity(intent);

    }

    /**
     * 将缓存中的问题图片保存到本地，再弄过去作编辑画图
     */
    private void questionToDoodle() {
        // Uses the question picture only if it is in the bitmap cache under its URL, otherwise
        // shows a toast. A worker thread writes it to EDIT_PIC_TEMP and copies it to EDIT_PIC, and
        // the editor (type 3) opens from the finally block, so it opens even if saving failed.
        File editFile = new File(Constants.EDIT_PIC);
        File fileDir = editFile.getParentFile();
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }

        final Bitmap questionBitmap = AnBitmapUtilsFace.getBitmapFromCache(question.getRealPicUrl());

        if (questionBitmap != null) {
            progressBar2.setVisibility(View.VISIBLE);
            progressTextView.setText("加载中...");

            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        BitmapUtils.saveBitmap2FileName(questionBitmap, Constants.EDIT_PIC_TEMP);
                        FileUtils.copyFile(new File(Constants.EDIT_PIC_TEMP), new File(Constants.EDIT_PIC));
                    } catch (Exception e) {
                        LogUtils.error(e);
                    } finally {
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                progressTextView.setText("");
                                progressBar2.setVisibility(View.GONE);

                                Intent intent = new Intent();
                                intent.setClass(DyChatActivity.this, DoodleMainActivity.class);
                                intent.putExtra("doodle.image.input.path", Constants.EDIT_PIC_TEMP);
                                intent.putExtra("doodle.image.output.path", Constants.EDIT_PIC);
                                intent.putExtra("type", 3);
                                startActivityForResult(intent, REQUEST_DONE);
                            }
                        });
                    }
                }
            }).start();
        } else {
            ToastUtils.displayTextShort(DyChatActivity.this, "图片不存在");
        }

    }

    /**
     * Completes a rating locally: hides the stars, stores state 4 and redraws, then adds a system
     * tip with the chosen star count. Example: starSelIndex 4 replaces XXX with 4. The tip id is
     * the MD5 of a fixed prefix plus the session id, so it is the same on every call for this
     * session.
     */
    private void markDySession() {

        bigStarSelLayout.setVisibility(View.GONE);

        msgListDyDao.modifyState(4, sessionId, getLoginedUser().getAccountId());
        msgListDy.setState(4);
        changeRightBtn();

        String messageId = SecurityUtils.encodeByMD5("11111111111111111111000000000008" + sessionId);
        MsgDetailDyModel.addMsgDetailDyFromSysToMe(DyChatActivity.this, sessionId, getLoginedUser(),
                "您好！您对本次答疑的评价为XXX颗星。".replace("XXX", String.valueOf(starSelIndex)), messageId);
    }

    /**
     * Maps EndSessionTask failure codes. 3 and 4 only show a toast. 5 to 9 mean the server already
     * holds another state, so the local session is moved there with a matching tip: 5 to 2, 6 to
     * 3, 7 to 1, 8 to rated through markDySession, 9 to 4. Any other code only shows a toast.
     */
    private void endDySessionFail(Result<Integer> result) {
        switch (result.getValue()) {
            case 3:
                ToastUtils.displayTextShort(DyChatActivity.this, "结束答疑失败，会话不存在错误");
                break;
            case 4:
                ToastUtils.displayTextShort(DyChatActivity.this, "结束答疑失败，问题不存在错误");
                break;
            case 5: {
                ToastUtils.displayTextShort(DyChatActivity.this, "结束答疑失败，该答疑已被系统强制结束");
                modifyMsgListDyState(2, "11111111111111111111000000000001", "本次答疑已超时，如不满意请投诉电话:400-000-0000。");
                break;
            }
            case 6: {
                ToastUtils.displayTextShort(DyChatActivity.this, "结束答疑失败，该答疑已回答者被放弃答疑");
                modifyMsgListDyState(3, "11111111111111111111000000000004", "抱歉！业务繁忙，你可以重新提问（按钮）。");
                break;
            }
            case 7: {
                ToastUtils.displayTextShort(DyChatActivity.this, "结束答疑失败，该答疑已被完成");
                modifyMsgListDyState(1, "11111111111111111111000000000009", "您好，本次答疑已结束。");
                break;
            }
            case 8: {
                ToastUtils.displayTextShort(DyChatActivity.this, "结束答疑失败，该答疑已被完成并评价");
                markDySession();
                break;
            }
            case 9: {
                ToastUtils.displayTextShort(DyChatActivity.this, "结束答疑失败，该答疑已被放弃并被重新提交");
                modifyMsgListDyState(4, "11111111111111111111000000000004", "抱歉！业务繁忙，你可以重新提问（按钮）。");
                break;
            }
            default:
                ToastUtils.displayTextShort(DyChatActivity.this, "结束答疑失败，会话未知状态");
                break;
        }
    }

    /**
     * Maps GiveUpTask failure codes. 5 to 9 resync the local state: 5 to 2, 6 to 1, 7 to 3, 8 to 4
     * with a rating tip built from starSelIndex, 9 to 20. Codes 3, 4 and unknown codes only show a
     * toast.
     */
    private void giveUpDySessionFail(Result<Integer> result) {
        switch (result.getValue()) {
            case 3:
                ToastUtils.displayTextShort(DyChatActivity.this, "会话不存在");
                break;
            case 4:
                ToastUtils.displayTextShort(DyChatActivity.this, "该问题不存在");
                break;
            case 5: {
                ToastUtils.displayTextShort(DyChatActivity.this, "该问题已被别的老师抢答，带你去看看别的问题");
                modifyMsgListDyState(2, "11111111111111111111000000000001", "本次答疑已超时，如不满意请投诉电话:400-000-0000。");
                break;
            }
            case 6: {
                ToastUtils.displayTextShort(DyChatActivity.this, "答疑已被系统强制结束");
                modifyMsgListDyState(1, "11111111111111111111000000000005", " 您好，谢谢您的解答。");
                break;
            }
            case 7: {
                ToastUtils.displayTextShort(DyChatActivity.this, "答疑已放弃");
                modifyMsgListDyState(3, "11111111111111111111000000000007", "您好！您已成功放弃本次答疑。");
                break;
            }
            case 8: {
                ToastUtils.displayTextShort(DyChatActivity.this, "答疑已完成，并已被评价");

                // 修改为已评价状态
                msgListDyDao.modifyState(4, sessionId, getLoginedUser().getAccountId());
                msgListDy.setState(4);
                changeRightBtn();

                String messageId = SecurityUtils.encodeByMD5("11111111111111111111000000000006" + sessionId);
                MsgDetailDyModel.addMsgDetailDyFromSysToMe(DyChatActivity.this, sessionId, getLoginedUser(),
                        "您好！本次答疑获得XXX颗星。".replace("XXX", String.valueOf(starSelIndex)), messageId);

                break;
            }
            case 9: {
                ToastUtils.displayTextShort(DyChatActivity.this, "答疑已被放弃，并被重新提问了");
                modifyMsgListDyState(20, "11111111111111111111000000000007", "您好！您已成功放弃本次答疑。");
                break;
            }
            default:
                ToastUtils.displayTextShort(DyChatActivity.this, "放弃答疑失败，答疑会话状态未知");
                break;

        }
    }

    /**
     * Shared path for a state change with a tip: persist, update memory, rebuild the button and
     * the input bar, then add the system tip. The tip id is MD5 of sysTipId followed by sessionId,
     * so the same tip in the same session always gets the same id.
     */
    private void modifyMsgListDyState(int msgListDyState, String sysTipId, String sysTipMsg) {
        msgListDyDao.modifyState(msgListDyState, sessionId, getLoginedUser().getAccountId());
        msgListDy.setState(msgListDyState);
        changeRightBtn();
        changeInputBar();

        String messageId = SecurityUtils.encodeByMD5(sysTipId + sessionId);
        MsgDetailDyModel.addMsgDetailDyFromSysToMe(DyChatActivity.this, sessionId, getLoginedUser(), sysTipMsg, messageId);
    }

    /**
     * Back goes to the main frame's second tab, the same as the title bar's back action.
     */
    @Override
    public void onBackPress() {
        finishAllAndGotoFrame(FrameActivity.TAB_2);
    }

    /**
     * Unregisters the six receivers registered in initReceiver and releases the media player
     * before the superclass teardown.
     */
    @Override
    protected void onDestroy() {
        ReceiverUtils.unregisterReceiver(this, toTeacherTheStudentFinishSessionReceiver);
        ReceiverUtils.unregisterReceiver(this, toTeacherTheStudentMarkSessionReceiver);
        ReceiverUtils.unregisterReceiver(this, toStudentTheTeacherGiveUpSessionReceiver);
        ReceiverUtils.unregisterReceiver(this, dyNewMessageReceiver);
        ReceiverUtils.unregisterReceiver(this, toClientSysForceedSessionReceiver);
        ReceiverUtils.unregisterReceiver(this, imageDoodleReceiver);

        mediaPlayerModel.release();
        super.onDestroy();
    }
}
