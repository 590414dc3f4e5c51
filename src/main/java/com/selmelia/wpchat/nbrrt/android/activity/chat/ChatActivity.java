/*
 * Shows one conversation with either a single user or a group. It loads stored messages from the
 * local DAO adapters into msgDetailList and renders them through an inline BaseAdapter. It sends
 * text, image and voice messages through MsgClient on background threads, and worker threads
 * report back through the main-thread Handler. Shared state ties the parts together: msgDetailList
 * backs the list, waitSendList marks messages still being sent, and accountId2AccountUserMap
 * supplies sender names. Broadcast receivers registered in initWidgits append incoming messages,
 * rename the group, re-check friendship and pick up doodle output, and onDestroy unregisters each
 * of them. The conversation target comes from intent extras, which must be read before the
 * listeners, DAO queries and adapter that depend on toType and toId.
 */
package com.selmelia.wpchat.nbrrt.android.activity.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.SpannableString;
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

import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.display.DisplayUtils;
import com.selmelia.andframe.bigapple.utils.textviewhtml.span.SpannableStringUtils;
import com.selmelia.base.wpcf.util.DateUtils;
import com.selmelia.base.wpcf.util.UUIDUtils;
import com.selmelia.wpchat.nbrrt.android.BaseActivity;
import com.selmelia.wpchat.nbrrt.android.R;
import com.selmelia.wpchat.nbrrt.android.activity.UserDetailActivity;
import com.selmelia.wpchat.nbrrt.android.activity.frame.FrameActivity;
import com.selmelia.wpchat.nbrrt.android.activity.profile.ProfileActivity;
import com.selmelia.wpchat.nbrrt.android.adapter.ImageAdapter;
import com.selmelia.wpchat.nbrrt.android.asynctask.dy.ModifyGroupNameTask;
import com.selmelia.wpchat.nbrrt.android.asynctask.user.GetAccountsByAccountIdsTask;
import com.selmelia.wpchat.nbrrt.android.common.Constants;
import com.selmelia.wpchat.nbrrt.android.db.AccountDaoAdapter;
import com.selmelia.wpchat.nbrrt.android.db.FriendDaoAdapter;
import com.selmelia.wpchat.nbrrt.android.db.MsgDetailDaoAdapter;
import com.selmelia.wpchat.nbrrt.android.db.MsgGroupDaoAdapter;
import com.selmelia.wpchat.nbrrt.android.db.MsgGroupMemberDaoAdapter;
import com.selmelia.wpchat.nbrrt.android.db.MsgListDaoAdapter;
import com.selmelia.wpchat.nbrrt.android.doodle.DoodleMainActivity;
import com.selmelia.wpchat.nbrrt.android.entity.Account;
import com.selmelia.wpchat.nbrrt.android.entity.MsgDetail;
import com.selmelia.wpchat.nbrrt.android.entity.MsgGroup;
import com.selmelia.wpchat.nbrrt.android.model.MediaRecorderModel;
import com.selmelia.wpchat.nbrrt.android.model.user.AccountModel;
import com.selmelia.wpchat.nbrrt.android.resource.ImagesResource;
import com.selmelia.wpchat.nbrrt.android.socket.MsgClient;
import com.selmelia.wpchat.nbrrt.android.util.AlertDialogUtils;
import com.selmelia.wpchat.nbrrt.android.util.AlertDialogUtils.OkOnclickListner;
import com.selmelia.wpchat.nbrrt.android.util.ArrayUtils;
import com.selmelia.wpchat.nbrrt.android.util.BitmapDecoderUtils;
import com.selmelia.wpchat.nbrrt.android.util.BitmapUtils;
import com.selmelia.wpchat.nbrrt.android.util.ContextUtils;
import com.selmelia.wpchat.nbrrt.android.util.FileUtils;
import com.selmelia.wpchat.nbrrt.android.util.IOUtils;
import com.selmelia.wpchat.nbrrt.android.util.ImageContextUtils;
import com.selmelia.wpchat.nbrrt.android.util.ImageUtils;
import com.selmelia.wpchat.nbrrt.android.util.LogUtils;
import com.selmelia.wpchat.nbrrt.android.util.ReceiverUtils;
import com.selmelia.wpchat.nbrrt.android.util.StringUtil;
import com.selmelia.wpchat.nbrrt.android.util.TextViewHtmlUtil;
import com.selmelia.wpchat.nbrrt.android.view.RelativeLayout;
import com.selmelia.wpchat.nbrrt.android.view.RelativeLayout.OnKeyBoardStateChangListener;
import com.selmelia.wpchat.nbrrt.android.view.listener.OnProgressListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.FromClientMsgMessage;
import net.quatenex.weixinserver.message.ImageMessage;
import net.quatenex.weixinserver.message.common.AbstractMessage;

import org.apache.commons.lang.StringUtils;

/**
 * Relies on the inherited getLoginedUser for the current account id in every query and outgoing
 * message, and on finishAllAndGotoFrame for leaving the screen.
 */
public class ChatActivity extends BaseActivity {
    
    /**
     * Freshness window for cached Account rows, in the unit the existing note gives. For example,
     * an account updated at 10:00 stays fresh until 10:05, so opening the chat at 10:06 triggers a
     * refetch through tryUpdateUser.
     */
    private final static int USER_UPDATE_BETWEEN_TIME = 5;// 单位为分钟
    
    /**
     * Custom layout whose keyboard callback keeps isKeyboardShowing current, which showSoftInput
     * relies on to avoid redundant show or hide calls.
     */
    @InjectView(R.id.rootLayout)
    private RelativeLayout rootLayout;
    @InjectView(R.id.returnBtn)
    private Button returnBtn;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.toChatButton)
    private ImageButton toChatButton;
    @InjectView(R.id.listView)
    private ListView listView;
    @InjectView(R.id.sendBtn1)
    private Button sendBtn1;
    @InjectView(R.id.sendBtn2)
    private Button sendBtn2;
    @InjectView(R.id.sendBtn)
    private Button sendBtn;
    @InjectView(R.id.sendBtn3)
    private Button sendBtn3;
    /**
     * The message input box. getView declares a local TextView with the same name, so inside the
     * adapter "content" means the bubble text and not this field.
     */
    @InjectView(R.id.content)
    private EditText content;
    
    /**
     * Container for the tool and emoji grids. sendBtn3 treats GONE as "closed", so any code that
     * hides it must use GONE rather than INVISIBLE or the toggle will never reopen it.
     */
    @InjectView(R.id.weixinTool)
    private View weixinTool;
    @InjectView(R.id.weixinToolGridView)
    private GridView weixinToolGridView;
    @InjectView(R.id.weixinBgGridView)
    private GridView weixinBgGridView;
    
    /**
     * Hold-to-talk button, visible only in voice mode; its touch listener in initWidgits drives
     * the whole recording flow.
     */
    @InjectView(R.id.voiceBtn)
    private Button voiceBtn;
    /**
     * Overlay shown from finger down until the recorder reports a stop; it contains progressBar,
     * speakImg and errorTextView.
     */
    @InjectView(R.id.voice_speak)
    private View voiceSpeakLayout;
    @InjectView(R.id.speakImg)
    private View speakImg;
    @InjectView(R.id.errorTextView)
    private TextView errorTextView;// 录音时间太短提示
    @InjectView(R.id.progressBar)
    private ProgressBar progressBar;// 会话过程中，点击发送语音，延时显示录音中界面
    /**
     * Created in initWidgits; startRecord and stopRecord are called from the voice button listener
     * and the 61 second auto-stop timer.
     */
    private MediaRecorderModel mediaRecorderModel;
    // 下载图片
    @InjectView(R.id.r2)
    private View r2;
    @InjectView(R.id.progressBar2)
    private ProgressBar progressBar2;
    @InjectView(R.id.progressTextView)
    private TextView progressTextView;
    /**
     * Reassigned on each picture download, so only the most recent download thread is referenced
     * here.
     */
    private Thread imageGetThread;
    
    /** 从相册选择 */
    private static final int REQUEST_LOAD_IMAGE = 1;
    /** 拍照 */
    private static final int REQUEST_LOAD_IMAGE_CAMERA = 2;
    
    /**
     * Created with the activity on the main thread. Worker threads post UI updates through it, and
     * the voice recorder schedules its delayed and auto-stop runnables on it.
     */
    private final Handler handler = new Handler();
    
    /**
     * One player is shared by every voice bubble. It is stopped and reset before each new clip and
     * before recording, and it is released in onDestroy.
     */
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * The bubble image whose playing animation is currently running, so that starting another clip
     * can stop that animation and restore the icon.
     */
    private ImageView lastPlayVoiceImage;
    
    private BroadcastReceiver newMessageReceiver;
    private BroadcastReceiver groupNameModifiedMessageReceiver;
    private BroadcastReceiver deleteFriendReceiver;
    private BroadcastReceiver imageDoodleReceiver;
    /**
     * Messages whose send thread has not yet reported back. getView shows a progress bar for these
     * instead of the resend button, and the send thread's posted runnable removes them.
     */
    private final List<MsgDetail> waitSendList = new ArrayList<MsgDetail>();
    /**
     * Built in initWidgits after msgDetailList is loaded; sendMessage, the receivers and onResume
     * call notifyDataSetChanged on it from the main thread.
     */
    private BaseAdapter msgListAdapter;
    /**
     * Read with getIntExtra and mapped through ToType.valueOf, with a default of 0 when the extra
     * is missing.
     */
    public static final String PARAM_TO_TYPE = "toType";
    /** 参数类型分别是：int, String */
    public static final String PARAM_TO_ID = "toId";
    private ToType toType;
    private String toId;
    /**
     * Backing list of the chat in display order. Sending appends to it (except on resend), the
     * new-message receiver appends to it, and long-press delete removes from it.
     */
    private List<MsgDetail> msgDetailList;
    /**
     * Starts as an empty map, so a name lookup before loading returns null and the bubble shows
     * the unknown-sender label. It is replaced in initWidgits and again in onResume for groups.
     */
    private Map<String, Account> accountId2AccountUserMap = Collections.emptyMap();
    /**
     * Updated only by rootLayout's keyboard callback, and compared in showSoftInput.
     */
    private boolean isKeyboardShowing = false;
    private MsgClient msgClient;
    
    private AccountDaoAdapter accountUserDaoAdapter = new AccountDaoAdapter();
    private MsgDetailDaoAdapter msgDetailDaoAdapter = new MsgDetailDaoAdapter();
    private MsgListDaoAdapter msgListDaoAdapter = new MsgListDaoAdapter();
    private MsgGroupDaoAdapter msgGroupDaoAdapter = new MsgGroupDaoAdapter();
    private MsgGroupMemberDaoAdapter msgGroupMemberDaoAdapter = new MsgGroupMemberDaoAdapter();
    private FriendDaoAdapter friendDaoAdapter = new FriendDaoAdapter();
    /**
     * Snapshot of friend ids taken once in initWidgits. It decides whether user detail screens
     * offer messaging or a friend request, and the delete-friend receiver does not reload it.
     */
    private List<String> friendAccountIdList;
    /**
     * Set when the recording UI appears, 500 ms after recording starts. The spoken length in
     * seconds is measured from this moment.
     */
    private long recordStartSpeakTime;
    /**
     * Where the camera app writes its photo. It is kept in the saved state so onActivityResult can
     * still find the file if the activity was recreated while the camera was open.
     */
    private Uri captureResultUri;
    
    /**
     * Restores the capture URI before initWidgits runs, so a camera result delivered to a
     * recreated activity still has its source path.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat);
        
        if (savedInstanceState != null) {
            captureResultUri = savedInstanceState.getParcelable("captureResultUri");
        }
        
        initWidgits();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("captureResultUri", captureResultUri);
    }
    
    /**
     * Order matters here: toType and toId come from the intent first, because judgeIdFriend,
     * initListener, every DAO query and the adapter all read them.
     */
    private void initWidgits() {
        mediaRecorderModel = new MediaRecorderModel(this);
        // Converts the int extra to the conversation kind. The branches below handle only USER and
        // GROUP, so any other value leaves the title and the chat button unset.
        toType = ToType.valueOf(getIntent().getIntExtra(PARAM_TO_TYPE, 0));
        toId = getIntent().getStringExtra(PARAM_TO_ID);
        judgeIdFriend();
        initListener();
        
        // Runs before getMsgDetails so that the list loaded next already carries the updated read
        // flags and shows no new-message dot for those messages.
        msgDetailDaoAdapter.modifyMsgReadedOfAllImageOrTextMsgs(getLoginedUser().getAccountId(), toType.getValue(), toId);
        
        msgDetailList = msgDetailDaoAdapter.getMsgDetails(getLoginedUser().getAccountId(), toType.getValue(), toId);
        friendAccountIdList = friendDaoAdapter.getFriendAccountIdListByAccountId(getLoginedUser().getAccountId(), true);
        
        // Single chat: the name map holds just the peer, the chat button opens the peer's detail
        // page, and the title comes from the cached account.
        if (ToType.USER == toType) {
            accountId2AccountUserMap = accountUserDaoAdapter.getAccountUserMap(toId);
            final Account account = accountId2AccountUserMap.get(toId);
            
            toChatButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_to_chat_user));
            toChatButton.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(ChatActivity.this, UserDetailActivity.class);
                    
                    intent.putExtra("accountId", toId);
                    // Tells the detail screen which action to offer: a message button for friends,
                    // a friend-request button for everyone else.
                    if (friendAccountIdList.contains(toId)) {
                        intent.putExtra("is.show.msgbtn", true);
                    } else {
                        intent.putExtra("is.show.friendrequestbtn", true);
                    }
                    
                    startActivity(intent);
                }
            });
            
            final String accountId = toId;
            
            if (account != null) {
                title.setText(account.getRealName());
            }
            
            // Refetches when the peer is unknown locally or its cache is stale. For example, with
            // updateTime at 9:50, 9:50 plus 5 minutes is 9:55, which is before a current time of
            // 10:00, so tryUpdateUser runs.
            if (account == null || DateUtils.addMinute(account.getUpdateTime(), USER_UPDATE_BETWEEN_TIME).before(new Date())) {
                tryUpdateUser(accountId);
            }
        } else if (ToType.GROUP == toType) {
            toChatButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_to_chat_group));
            
            OnClickListener toMultiPerson = new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(ChatActivity.this, UserListActivity.class);
                    intent.putExtra("groupId", toId);
                    
                    startActivity(intent);
                }
            };
            toChatButton.setOnClickListener(toMultiPerson);
            final String groupId = toId;
            MsgGroup msgGroup = msgGroupDaoAdapter.getGroup(groupId);
            title.setText(msgGroup.getName());
            
            // Starts from the current member ids and adds the senders of incoming messages, so
            // that names still resolve for people who have since left the group.
            Set<String> accountIds = new HashSet<String>(msgGroupMemberDaoAdapter.getMemberAccountIds(groupId));
            
            for (MsgDetail msgDetail : msgDetailList) {
                if (!msgDetail.isOut()) {
                    accountIds.add(msgDetail.getFromAccountId());
                }
            }
            // 如果是本地已经存在了，就不再更新
            accountId2AccountUserMap = accountUserDaoAdapter.getAccountUserMap(accountIds.toArray(new String[accountIds.size()]));
            
            // Drops every account updated within the freshness window. What remains (stale or
            // absent locally) is fetched. For example, members A, B and C with A updated 2 minutes
            // ago and B 10 minutes ago, and C not cached, leaves B and C to fetch.
            for (Map.Entry<String, Account> entry : accountId2AccountUserMap.entrySet()) {
                if (DateUtils.addMinute(entry.getValue().getUpdateTime(), USER_UPDATE_BETWEEN_TIME).after(new Date())) {
                    accountIds.remove(entry.getKey());
                }
            }
            
            tryUpdateUser(ArrayUtils.toArray(accountIds));
        }
        
        // A new row view is inflated on every call without reusing convertView, and the right or
        // left layout is chosen by whether the message is outgoing.
        msgListAdapter = new BaseAdapter() {
            
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final MsgDetail msgDetail = msgDetailList.get(position);
                
                int res;
                
                if (msgDetail.isOut()) {
                    res = R.layout.msg_right_item;
                } else {
                    res = R.layout.msg_left_item;
                }
                
                View view = getLayoutInflater().inflate(res, null);
                
                final ImageView newMsgView = (ImageView) view.findViewById(R.id.newMsgView);
                TextView time = (TextView) view.findViewById(R.id.time);
                final TextView content = (TextView) view.findViewById(R.id.content);
                final ImageView image = (ImageView) view.findViewById(R.id.image);
                final ImageView image_pic = (ImageView) view.findViewById(R.id.image_pic);
                View itemView = view.findViewById(R.id.r1);
                ImageButton iconBtn = (ImageButton) view.findViewById(R.id.iconBtn);
                TextView vioce_length = (TextView) view.findViewById(R.id.vioce_length);
                
                // Outgoing bubbles use the logged-in user's head icon; incoming ones look the
                // sender up through AccountModel.
                if (msgDetail.isOut()) {
                    BitmapUtils.loadImg4Url(ChatActivity.this, iconBtn, getLoginedUser().getHeadIcon());
                } else {
                    Account account = AccountModel.instance(ChatActivity.this).getAccountByAccountId(msgDetail.getFromAccountId());
                    BitmapUtils.loadImg4Url(ChatActivity.this, iconBtn, account);
                }
                
                // Tapping one's own avatar opens the profile screen. Tapping someone else's opens
                // their detail page with the same friend-based button choice used for the chat
                // button.
                iconBtn.setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        
                        if (msgDetail.isOut()) {
                            intent.setClass(ChatActivity.this, ProfileActivity.class);
                        } else {
                            intent.setClass(ChatActivity.this, UserDetailActivity.class);
                            intent.putExtra("accountId", msgDetail.getFromAccountId());
                            if (friendAccountIdList.contains(msgDetail.getFromAccountId())) {
                                intent.putExtra("is.show.msgbtn", true);
                            } else {
                                intent.putExtra("is.show.friendrequestbtn", true);
                            }
                        }
                        
                        startActivity(intent);
                    }
                });
                
                // Hides the timestamp when a message arrives within a minute of the previous one.
                // For example, 10:00:10 followed by 10:00:50 is 40 000 ms, which is under 60 000,
                // so the second row shows no time. Row 0 always shows its time.
                if (position > 0) {
                    MsgDetail previous = msgDetailList.get(position - 1);
                    
                    if (msgDetail.getReceiveTime().getTime() - previous.getReceiveTime().getTime() < 60 * 1000) {
                        time.setVisibility(View.GONE);
                    }
                }
                
                time.setText(DateUtils.date2StringByMinute(msgDetail.getReceiveTime()));
                
                // Only incoming group messages show a sender name, taken from
                // accountId2AccountUserMap, with a placeholder when the sender is not in the map.
                if (ToType.GROUP == toType && !msgDetail.isOut()) {
                    TextView name = (TextView) view.findViewById(R.id.name);
                    Account at = accountId2AccountUserMap.get(msgDetail.getFromAccountId());
                    name.setText(at == null ? "[未知]" : at.getRealName());
                    name.setVisibility(View.VISIBLE);
                }
                
                // An unsent outgoing message shows either a spinner (its send thread is still
                // running) or a resend button, which calls sendMessage with isResend true so the
                // message is not stored or appended again.
                if (msgDetail.isOut() && !msgDetail.isSent()) {
                    ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
                    final ImageButton resendBtn = (ImageButton) view.findViewById(R.id.resendBtn);
                    
                    if (waitSendList.contains(msgDetail)) {
                        progressBar.setVisibility(View.VISIBLE);
                    } else {
                        resendBtn.setVisibility(View.VISIBLE);
                        
                        resendBtn.setOnClickListener(new OnClickListener() {
                            
                            @Override
                            public void onClick(View v) {
                                sendMessage(msgDetail, true);
                            }
                        });
                    }
                }
                
                // The unread dot appears only on incoming messages not yet marked read; for voice
                // it is cleared when the clip is first played.
                if (!msgDetail.isOut() && !msgDetail.isReaded()) {
                    newMsgView.setVisibility(View.VISIBLE);
                }
                
                // Renders emoji image tags inline at 30 dp. The +0.5f rounds the pixel value, so
                // at density 1.5 it is 45.0 + 0.5, truncated to 45 px.
                if (MsgType.TEXT.getValue() == msgDetail.getMsgType()) {
                    TextViewHtmlUtil.setTextByBqImg(ChatActivity.this,
                        content,
                        msgDetail.getContent(),
                        (int) (DisplayUtils.getPxByDp(ChatActivity.this, 30) + 0.5f),
                        (int) (DisplayUtils.getPxByDp(ChatActivity.this, 30) + 0.5f));
                } else if (MsgType.IMAGE.getValue() == msgDetail.getMsgType()) {
                    // For images, contentObj holds the decoded thumbnail Bitmap and content holds
                    // the image id used for file lookups.
                    content.setVisibility(View.GONE);
                    image_pic.setVisibility(View.VISIBLE);
                    image_pic.setImageBitmap(((Bitmap) msgDetail.getContentObj()));
                    
                    // Opens the picture in the doodle editor if the full picture file is on disk;
                    // otherwise it starts a download first, and loadWxPic then opens the editor on
                    // success.
                    itemView.setOnClickListener(new OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            String fileName = FileUtils.getDrawableFileName(msgDetail.getContent());
                            File file = new File(fileName);
                            
                            if (!file.exists()) {
                                loadWxPic(msgDetail);
                            } else {
                                // 进入涂鸦程序
                                goToDoodle(msgDetail);
                            }
                        }
                    });
                } else if (MsgType.VOICE.getValue() == msgDetail.getMsgType()) {
                    // For voice, contentObj holds the voice file id as a String, which is used
                    // both for marking read and as the playback file name.
                    content.setVisibility(View.GONE);
                    image.setVisibility(View.VISIBLE);
                    
                    itemView.setOnClickListener(new OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            String id = (String) msgDetail.getContentObj();
                            
                            Log.d("wpchat", "VOICE_ID:" + id);
                            
                            // The first play of an incoming clip marks it read in the database and
                            // in memory and hides its dot, so later redraws do not show the dot
                            // again.
                            if (!msgDetail.isOut() && !msgDetail.isReaded()) {
                                msgDetailDaoAdapter.modifyMsgReaded(id);
                                msgDetail.setReaded(true);
                                newMsgView.setVisibility(View.INVISIBLE);
                            }
                            
                            playVoice(id, image, msgDetail.isOut());
                        }
                    });
                    
                    vioce_length.setVisibility(View.VISIBLE);
                    vioce_length.setText(msgDetail.getVoiceLength() + "\"");
                    
                    // Bubble width is adjusted by ChatActivityHelper from the voice length in
                    // seconds.
                    ChatActivityHelper.fixVoiceLayoutWidth(ChatActivity.this, view, msgDetail.getVoiceLength());
                }
                
                // The long-press menu always starts with delete. A resend entry is added only for
                // outgoing messages not yet sent, and text messages also get a copy entry.
                itemView.setOnLongClickListener(new OnLongClickListener() {
                    
                    @Override
                    public boolean onLongClick(View v) {
                        List<String> eventsList = new ArrayList<String>();
                        eventsList.add("删除信息");
                        
                        if (msgDetail.isOut() && !msgDetail.isSent()) {
                            eventsList.add("重新发送");
                        }
                        
                        AlertDialog.Builder builder = new AlertDialog.Builder(ChatActivity.this);
                        
                        // Keeps copy at index 1 and resend at index 2 for text. When unsent,
                        // [delete, resend] becomes [delete, resend, resend] after the add, and
                        // then [delete, copy, resend] after the set. When sent, it is simply
                        // [delete, copy], so index 2 never appears.
                        if (MsgType.TEXT.getValue() == msgDetail.getMsgType()) {
                            if (msgDetail.isOut() && !msgDetail.isSent()) {
                                eventsList.add(eventsList.get(1));
                                eventsList.set(1, "复制信息");
                            } else {
                                eventsList.add("复制信息");
                            }
                            builder.setTitle(StringUtil.filterImgTag(msgDetail.getContent()));
                            builder.setItems(eventsList.toArray(new String[0]), new DialogInterface.OnClickListener() {
                                
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Indexes follow the ordering built above: 0 deletes the
                                    // stored row and the list entry, 1 copies the raw content
                                    // (emoji tags included), and 2 resends.
                                    switch (which) {
                                        case 0:
                                            msgDetailDaoAdapter.removeMsg(msgDetail.getId());
                                            msgDetailList.remove(msgDetail);
                                            msgListAdapter.notifyDataSetChanged();
                                            break;
                                        case 1:
                                            // 得到剪贴板管理器
                                            ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                            cmb.setText(msgDetail.getContent());
                                            break;
                                        case 2:
                                            sendMessage(msgDetail, true);
                                            break;
                                    }
                                }
                            });
                        } else if (MsgType.IMAGE.getValue() == msgDetail.getMsgType()) {
                            builder.setTitle("[图片]");
                            builder.setItems(eventsList.toArray(new String[0]), new DialogInterface.OnClickListener() {
                                
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // For images, index 1 exists only when the resend entry was
                                    // added, so it always means resend.
                                    switch (which) {
                                        case 0:
                                            // Removes the stored row keyed by the image id and
                                            // deletes the picture file as well as the list entry.
                                            msgDetailDaoAdapter.removeMsg(msgDetail.getContent());
                                            FileUtils.deleteDrawable(msgDetail.getContent());
                                            msgDetailList.remove(msgDetail);
                                            msgListAdapter.notifyDataSetChanged();
                                            break;
                                        case 1:
                                            sendMessage(msgDetail, true);
                                            break;
                                    }
                                }
                            });
                        } else if (MsgType.VOICE.getValue() == msgDetail.getMsgType()) {
                            builder.setTitle("[语音]");
                            builder.setItems(eventsList.toArray(new String[0]), new DialogInterface.OnClickListener() {
                                
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case 0:
                                            // Voice rows are removed by the voice file id held in
                                            // contentObj, and the recorded file is deleted too.
                                            msgDetailDaoAdapter.removeMsg((String) msgDetail.getContentObj());
                                            FileUtils.deleteVoice((String) msgDetail.getContentObj());
                                            msgDetailList.remove(msgDetail);
                                            msgListAdapter.notifyDataSetChanged();
                                            break;
                                        case 1:
                                            sendMessage(msgDetail, true);
                                            break;
                                    }
                                }
                            });
                        }
                        
                        builder.create().show();
                        
                        return true;
                    }
                });
                
                return view;
            }
            
            // Placeholder implementations: every item id is 0 and getItem returns null, so nothing
            // should look items up through the adapter.
            @Override
            public long getItemId(int position) {
                return 0;
            }
            
            @Override
            public Object getItem(int position) {
                return null;
            }
            
            @Override
            public int getCount() {
                return msgDetailList.size();
            }
        };
        
        listView.setAdapter(msgListAdapter);
        // Posted so that it runs after the list has laid out, by which time the adapter count
        // includes every loaded message. Otherwise, selecting the last row would have no effect.
        listView.post(new Runnable() {
            
            @Override
            public void run() {
                listView.setSelection(listView.getAdapter().getCount() - 1);
            }
        });
        
        // Handles every new-message broadcast but acts only when the extra toId matches this chat.
        // The stored detail is loaded by its id before the list is touched.
        newMessageReceiver = new BroadcastReceiver() {
            
            @Override
            public void onReceive(Context context, Intent intent) {
                final String toId = intent.getStringExtra("toId");
                
                if (StringUtils.equals(toId, ChatActivity.this.toId)) {
                    final String id = intent.getStringExtra("id");
                    final MsgDetail msgDetail = msgDetailDaoAdapter.getMsgDetail(id);
                    
                    // Text and images are visible immediately, so they are marked read right away.
                    // Voice messages stay unread until played, which keeps their dot showing.
                    if (msgDetail.getMsgType() == MsgType.TEXT.getValue() || msgDetail.getMsgType() == MsgType.IMAGE.getValue()) {
                        msgDetailDaoAdapter.modifyMsgReaded(id);
                        msgDetail.setReaded(true);
                    }
                    
                    // The list mutation and refresh are posted to the handler so they run on the
                    // main thread, followed by a scroll to the new last row.
                    handler.post(new Runnable() {
                        
                        @Override
                        public void run() {
                            msgDetailList.add(msgDetail);
                            msgListAdapter.notifyDataSetChanged();
                            listView.post(new Runnable() {
                                
                                @Override
                                public void run() {
                                    listView.setSelection(listView.getAdapter().getCount() - 1);
                                }
                            });
                        }
                    });
                }
            }
        };
        // Registered directly, unlike the other three receivers, which go through ReceiverUtils;
        // onDestroy unregisters each one through the same route it used to register.
        registerReceiver(newMessageReceiver, new IntentFilter("action.new.weixin.message"));
        
        // Ignored unless this is a group chat and the broadcast names this group. The new title is
        // then read back from the local group table.
        groupNameModifiedMessageReceiver = new BroadcastReceiver() {
            
            @Override
            public void onReceive(Context context, Intent intent) {
                String groupId = intent.getStringExtra("groupId");
                if (ToType.GROUP != toType || !StringUtils.equals(groupId, toId)) {
                    return;
                }
                MsgGroup group = msgGroupDaoAdapter.getGroup(groupId);
                title.setText(group.getName());
            }
        };
        ReceiverUtils.registerReceiver(this, groupNameModifiedMessageReceiver, "notice.to.group.member.modify.group.name");
        
        // Re-runs the friendship check, which hides the r2 panel and shows a toast if the
        // single-chat peer is no longer a friend.
        deleteFriendReceiver = new BroadcastReceiver() {
            
            @Override
            public void onReceive(Context context, Intent intent) {
                judgeIdFriend();
            }
            
        };
        ReceiverUtils.registerReceiver(this, deleteFriendReceiver, "action.delete.friend.change.address");
        
        // Reacts only when the doodle output path equals EDIT_PIC, the path goToDoodle passes to
        // the editor. The edited picture is rescaled under a fresh id and sent as a new outgoing
        // image.
        imageDoodleReceiver = new BroadcastReceiver() {
            
            @Override
            public void onReceive(Context context, Intent intent) {
                String doodleImageOutputPath = intent.getStringExtra("doodle.image.output.path");
                if (!StringUtils.equals(doodleImageOutputPath, Constants.EDIT_PIC)) {
                    return;
                }
                
                String id = UUIDUtils.createId();
                String fileName = Constants.IMAGE_PATH + id + ".jpg";
                // A failure to rescale is only logged; the message is still built and sent.
                try {
                    ImageUtils.changeOppositeSize(doodleImageOutputPath, fileName, 900, 900, false);
                }
                catch (Exception e) {
                    Log.e("wpchat", "", e);
                }
                
                final MsgDetail detail = new MsgDetail(id, getLoginedUser().getAccountId(), "", toType.getValue(), toId, true, MsgType.IMAGE.getValue(),
                        id, new Date(), true, false, 0);
                
                // Decodes a sampled thumbnail of about 100 by 100 for the bubble, while the full
                // picture stays on disk for sending.
                Bitmap bitmapSrc = BitmapDecoderUtils.decodeSampledBitmapFromFile(FileUtils.getChatSmallOrBigPicPath(id), 100, 100);
                detail.setContentObj(bitmapSrc);
                sendMessage(detail, false);
                
                // Both working copies made by goToDoodle are removed once the edited image has
                // been queued for sending.
                com.selmelia.andframe.bigapple.io.FileUtils.deleteFileOrDirectoryQuietly(Constants.EDIT_PIC);
                com.selmelia.andframe.bigapple.io.FileUtils.deleteFileOrDirectoryQuietly(Constants.EDIT_PIC_TEMP);
            }
        };
        ReceiverUtils.registerReceiver(this, imageDoodleReceiver, "doodle.image");
        
        // 按住说话按钮
        voiceBtn.setOnTouchListener(new OnTouchListener() {
            
            // Also records the speaking start time, so a press of 3.8 s after recording starts
            // gives 3800 minus 500 = 3300 ms, which becomes 3 s after integer division.
            private final Runnable delayed = new Runnable() {// 延时500毫秒显示录音中界面，避免普通点击操作时间太短，一直显示录音中
                
                @Override
                public void run() {
                    progressBar.setVisibility(View.INVISIBLE);
                    speakImg.setVisibility(View.VISIBLE);
                    
                    // 记录开始说话时间
                    recordStartSpeakTime = System.currentTimeMillis();
                }
            };
            
            // If this timer fires the message length is fixed at 60 s rather than measured, and
            // the overlay is hidden in the same way as on a normal release.
            private final Runnable stopDelayed = new Runnable() {// 延时61秒自动停止录音，语音最长说话时间1分钟
                
                @Override
                public void run() {
                    mediaRecorderModel.stopRecord(new MediaRecorderModel.OnRecordStopedListener() {
                        
                        @Override
                        public void onTooShort() {
                            // do nothing
                        }
                        
                        @Override
                        public void onRecordStoped(boolean success, String fileId) {
                            voiceBtn.setEnabled(true);
                            errorTextView.setVisibility(View.INVISIBLE);
                            speakImg.setVisibility(View.INVISIBLE);
                            voiceSpeakLayout.setVisibility(View.INVISIBLE);
                            
                            if (success) {
                                MsgDetail detail = new MsgDetail(fileId,
                                        getLoginedUser().getAccountId(),
                                        "",
                                        toType.getValue(),
                                        toId,
                                        true,
                                        MsgType.VOICE.getValue(),
                                        fileId,
                                        new Date(),
                                        true,
                                        false,
                                        60);
                                detail.setContentObj(fileId);
                                sendMessage(detail, false);
                            }
                        }
                    });
                }
            };
            
            // Returns true only when the touch is blocked by a missing network or SD card.
            // Otherwise it returns false so the button still handles its own pressed state.
            @SuppressWarnings("synthetic-access")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean isConsumedEvent = false;
                
                if (!ContextUtils.hasNetwork(ChatActivity.this)) {
                    ToastUtils.displayTextShort(ChatActivity.this, "请先连接Wifi或蜂窝网络");
                    isConsumedEvent = true;
                } else if (!ContextUtils.hasSdCard()) {
                    ToastUtils.displayTextShort(ChatActivity.this, "没有安装SD卡时不能使用图片、语音等功能，请安装SD卡");
                    isConsumedEvent = true;
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Log.d("wpchat", "down");
                    voiceBtn.setText("松开结束");
                    voiceSpeakLayout.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    
                    // Any clip that is playing is stopped and reset before recording, so playback
                    // is not mixed into the microphone input.
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                    }
                    
                    // Both timers are scheduled only once the recorder reports it has actually
                    // started, so a failed start never triggers the auto-stop.
                    mediaRecorderModel.startRecord(new MediaRecorderModel.OnRecordStartedListener() {
                        
                        @Override
                        public void onRecordStarted() {
                            handler.postDelayed(delayed, 500);
                            handler.postDelayed(stopDelayed, 61000);
                        }
                    });
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Cancels the 61 s auto-stop first so it cannot fire a second stop after this
                    // manual one.
                    handler.removeCallbacks(stopDelayed);
                    
                    Log.d("wpchat", "up");
                    voiceBtn.setText("按下说话");
                    
                    mediaRecorderModel.stopRecord(new MediaRecorderModel.OnRecordStopedListener() {
                        
                        @SuppressWarnings("synthetic-access")
                        @Override
                        public void onTooShort() {
                            voiceBtn.setEnabled(false);
                            speakImg.setVisibility(View.INVISIBLE);
                            errorTextView.setVisibility(View.VISIBLE);
                            handler.removeCallbacks(delayed);
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                        
                        @SuppressWarnings("synthetic-access")
                        @Override
                        public void onRecordStoped(boolean success, String fileId) {
                            voiceBtn.setEnabled(true);
                            errorTextView.setVisibility(View.INVISIBLE);
                            speakImg.setVisibility(View.INVISIBLE);
                            voiceSpeakLayout.setVisibility(View.INVISIBLE);
                            
                            if (success) {
                                // 计算说话时长
                                int speakTime = (int) ((System.currentTimeMillis() - recordStartSpeakTime) / 1000);
                                
                                MsgDetail detail = new MsgDetail(fileId,
                                        getLoginedUser().getAccountId(),
                                        "",
                                        toType.getValue(),
                                        toId,
                                        true,
                                        MsgType.VOICE.getValue(),
                                        fileId,
                                        new Date(),
                                        true,
                                        false,
                                        speakTime);
                                detail.setContentObj(fileId);
                                sendMessage(detail, false);
                            }
                        }
                    });
                }
                
                return isConsumedEvent;
            }
        });
    }
    
    /**
     * Wires the header, mode switches, send button, tool panel and emoji grid. It runs after
     * toType is known, because the group rename handler is attached only for groups.
     */
    private void initListener() {
        listView.setDividerHeight(0);
        msgClient = MsgClient.getInstance();
        
        // In a group, tapping the title opens a rename dialog.
        if (ToType.GROUP == toType) {
            title.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialogUtils.show(ChatActivity.this, "修改群组名称", new OkOnclickListner() {
                        @Override
                        public void onClick(View view, DialogInterface dialog, int which) {
                            final String groupName = ((EditText) view.findViewById(R.id.verityMessage)).getText().toString();

                            if (Validators.isEmpty(groupName)) {
                                ToastUtils.displayTextShort(ChatActivity.this, "修改群组名称不能为空");
                            } else if (StringUtil.getRealLength(groupName) > 20) {
                                ToastUtils.displayTextShort(ChatActivity.this, "群组名称不能超过20个字符，1个汉字为2个字符");
                            } else {
                                ModifyGroupNameTask task = new ModifyGroupNameTask(ChatActivity.this);
                                task.setShowProgressDialog(false);
                                // The local table and the title change only after the server task
                                // succeeds, so a failed rename leaves the old name everywhere.
                                task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<Object>() {
                                    @Override
                                    public void successCallback(Result<Object> result) {
                                        msgGroupDaoAdapter.modifyGroupName(toId, groupName);
                                        title.setText(groupName);
                                    }
                                });
                                task.execute(toId, groupName);
                            }
                        }
                    }, "");
                }
            });
        }
        
        returnBtn.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finishAllAndGotoFrame(FrameActivity.TAB_3);
            }
        });
        // 切换到说话模式
        sendBtn1.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Voice mode swaps the text input and send button for the hold-to-talk button, and
                // closes both the tool panel and the keyboard.
                sendBtn1.setVisibility(View.INVISIBLE);
                sendBtn2.setVisibility(View.VISIBLE);
                
                voiceBtn.setVisibility(View.VISIBLE);
                content.setVisibility(View.INVISIBLE);
                sendBtn.setVisibility(View.INVISIBLE);
                
                hidenWeixinTool();
                showSoftInput(false);
            }
        });
        
        // 切换到输入模式
        sendBtn2.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Text mode restores the input box, focuses it and asks for the keyboard.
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
        
        // 点击消息区隐藏输入法
        listView.setOnTouchListener(new OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showSoftInput(false);
                return false;
            }
        });
        
        rootLayout.setOnKeyBoardStateChangListener(new OnKeyBoardStateChangListener() {
            
            @Override
            public void onKeyBoardStateChanged(boolean isShow) {
                isKeyboardShowing = isShow;
            }
        });
        
        // 文字发送
        sendBtn.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Without a network the text stays in the box; with one, an empty string is
                // ignored.
                if (!ContextUtils.hasNetwork(ChatActivity.this)) {
                    ToastUtils.displayTextShort(ChatActivity.this, "请先连接Wifi或蜂窝网络");
                } else {
                    String conStr = content.getEditableText().toString();
                    
                    if (!StringUtils.isEmpty(conStr)) {
                        // The box is cleared and the panel closed before sending, and sendMessage
                        // stores and displays the message right away, before the network result
                        // arrives.
                        content.setText("");
                        
                        hidenWeixinTool();
                        
                        // Each text message gets a fresh id; the content is the raw string
                        // including any emoji image tags.
                        MsgDetail detail = new MsgDetail(UUIDUtils.createId(), getLoginedUser().getAccountId(), "", toType.getValue(), toId, true,
                                MsgType.TEXT.getValue(), conStr, new Date(), true, false, 0);
                        
                        sendMessage(detail, false);
                    }
                }
            }
        });
        
        // 显示或隐藏微信工具栏
        sendBtn3.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The panel opens only with both network and SD card present, because its entries
                // produce image files.
                if (!ContextUtils.hasNetwork(ChatActivity.this)) {
                    ToastUtils.displayTextShort(ChatActivity.this, "请先连接Wifi或蜂窝网络");
                } else if (!ContextUtils.hasSdCard()) {
                    ToastUtils.displayTextShort(ChatActivity.this, "没有安装SD卡时不能使用图片、语音等功能，请安装SD卡");
                } else if (weixinTool.getVisibility() == View.GONE) {
                    showWeixinTool();
                } else {
                    hidenWeixinTool();
                }
            }
        });
        
        // 微信工具栏：相册、拍照、表情
        weixinToolGridView.setAdapter(new ImageAdapter(this, ImagesResource.getWeiXinToolImages()));
        // Grid positions map to album, camera and emoji, in the order given by
        // ImagesResource.getWeiXinToolImages.
        weixinToolGridView.setOnItemClickListener(new OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
                switch (postion) {
                    case 0:
                        weixinTool.setVisibility(View.GONE);
                        ImageContextUtils.getMediaStoreImage(ChatActivity.this, REQUEST_LOAD_IMAGE);
                        break;
                    case 1:
                        weixinTool.setVisibility(View.GONE);
                        // The camera helper returns the output URI, which is kept in the field so
                        // onActivityResult can read the photo.
                        captureResultUri = ImageContextUtils.getImageFromCamera(ChatActivity.this, REQUEST_LOAD_IMAGE_CAMERA);
                        
                        break;
                    // The emoji position switches the panel to the emoji grid on a white
                    // background and forces text mode with focus, but does not call showSoftInput.
                    case 2:
                        weixinToolGridView.setVisibility(View.GONE);
                        weixinBgGridView.setVisibility(View.VISIBLE);
                        weixinBgGridView.setAdapter(new ImageAdapter(ChatActivity.this, ImagesResource.getBqImages()));
                        weixinTool.setBackgroundColor(0xffffffff);
                        
                        sendBtn1.setVisibility(View.INVISIBLE);
                        sendBtn2.setVisibility(View.VISIBLE);
                        
                        content.setVisibility(View.VISIBLE);
                        voiceBtn.setVisibility(View.INVISIBLE);
                        sendBtn.setVisibility(View.VISIBLE);
                        content.requestFocus();
                        // 点开表情的时候不弹出输入法
                        break;
                }
            }
        });
        
        // 微信表情背景
        weixinBgGridView.setAdapter(new ImageAdapter(this, ImagesResource.getBqImages()));
        // Maps a grid position to a two-digit key, so position 7 becomes "07". The key builds both
        // the image tag stored in the text and the image span inserted at the cursor.
        weixinBgGridView.setOnItemClickListener(new OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String imageKey = StringUtil.addStringLeft(String.valueOf(position), "0", 2);
                int resid = ImagesResource.getBqImageMap().get(imageKey);
                String imgStr = StringUtil.getImgTag(imageKey);
                
                SpannableString spannableString = SpannableStringUtils.getImageSpan(ChatActivity.this, imgStr, resid);
                content.getEditableText().insert(content.getSelectionStart(), spannableString);
            }
        });
    }
    
    /**
     * Only single chats are checked; group chats never hide r2.
     */
    private void judgeIdFriend() {
        if (ToType.USER == toType) {
            boolean isFriend = friendDaoAdapter.isFriendByAccoutIdAndFriendAccountId(getLoginedUser().getAccountId(), toId);
            if (!isFriend) {
                r2.setVisibility(View.GONE);
                ToastUtils.displayTextShort(this, "对方不是你的好友，请先加为好友");
            }
        }
    }
    
    /**
     * Stops any clip that is already playing and restores its bubble icon before loading the new
     * file, since the shared player must be reset before setDataSource.
     */
    private void playVoice(String id, ImageView image, boolean isOut) {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            
            if (lastPlayVoiceImage != null) {
                AnimationDrawable anim = (AnimationDrawable) lastPlayVoiceImage.getBackground();
                anim.stop();
                lastPlayVoiceImage.setBackgroundResource(isOut ? R.drawable.chatto_voice_playing : R.drawable.chatfrom_voice_playing);
            }
        }
        
        try {
            // Voice files live at VOICE_PATH followed by the id and ".amr"; prepare is
            // synchronous, so playback starts right after it returns.
            mediaPlayer.setDataSource(Constants.VOICE_PATH + id + ".amr");
            mediaPlayer.prepare();
            mediaPlayer.start();
            image.setBackgroundResource(isOut ? R.anim.chatto_voice_playing : R.anim.chatfrom_voice_playing);
            final AnimationDrawable anim = (AnimationDrawable) image.getBackground();
            anim.start();
            lastPlayVoiceImage = image;
            
            // On completion the player is reset so the next setDataSource call is accepted, and
            // the bubble returns to its still icon.
            mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
                
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.reset();
                    
                    anim.stop();
                    
                    image.setBackgroundResource(isOut ? R.drawable.chatto_voice_playing : R.drawable.chatfrom_voice_playing);
                }
            });
        }
        catch (Exception e) {
            Log.e("wpchat", "", e);
            mediaPlayer.reset();
            ToastUtils.displayTextShort(ChatActivity.this, "播放语音失败");
        }
    }
    
    /**
     * Fetches the given accounts without a progress dialog, saves them through AccountModel and,
     * in a single chat, retitles the screen with the first returned account's name.
     */
    private void tryUpdateUser(String... accountIds) {
        GetAccountsByAccountIdsTask task = new GetAccountsByAccountIdsTask(this, false);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<ArrayList<Account>>() {
            
            @SuppressWarnings("synthetic-access")
            @Override
            public void successCallback(Result<ArrayList<Account>> result) {
                List<Account> accountList = result.getValue();
                
                if (!Validators.isEmpty(accountList)) {
                    AccountModel.instance(ChatActivity.this).addOrModifyAccountUsers(accountList.toArray(new Account[accountList.size()]));
                    
                    if (toType == ToType.USER) {
                        title.setText(accountList.get(0).getRealName());
                    }
                }
            }
        });
        task.execute(getLoginedUser(), accountIds);
    }
    
    /**
     * Calls the input method manager only when the requested state differs from the one last
     * reported by rootLayout.
     */
    public void showSoftInput(boolean isShow) {
        if (isShow == isKeyboardShowing) {
            
        } else {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (isShow) {
                imm.showSoftInput(content, InputMethodManager.SHOW_IMPLICIT);
            } else {
                // Hiding uses the window token, so it works whichever view currently has focus.
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
    
    /**
     * Cancelled or failed results are ignored, so no message is created for them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        if (Activity.RESULT_OK == resultCode) {
            // The camera photo is rescaled to fit 900 by 900 under a fresh id, sent with a sampled
            // thumbnail, and then the camera's original file is deleted.
            if (REQUEST_LOAD_IMAGE_CAMERA == requestCode) {
                try {
                    
                    String id = UUIDUtils.createId();
                    String fileName = Constants.IMAGE_PATH + id + ".jpg";
                    ImageUtils.changeOppositeSize(captureResultUri.getPath(), fileName, 900, 900, false);
                    
                    MsgDetail detail = new MsgDetail(id, getLoginedUser().getAccountId(), "", toType.getValue(), toId, true, MsgType.IMAGE.getValue(), id,
                            new Date(), true, false, 0);
                    
                    Bitmap bitmapSrc = BitmapDecoderUtils.decodeSampledBitmapFromFile(FileUtils.getChatSmallOrBigPicPath(id), 100, 100);
                    detail.setContentObj(bitmapSrc);
                    sendMessage(detail, false);
                    
                }
                catch (Exception e) {
                    Log.e("wpchat", "", e);
                }
                
                new File(captureResultUri.getPath()).delete();
            } else if (REQUEST_LOAD_IMAGE == requestCode) {
                // The chosen image is copied from its content URI to a fixed temporary file, then
                // rescaled from there into the chat image folder.
                Uri selectedImage = data.getData();
                
                String id = UUIDUtils.createId();
                String fileName = Constants.IMAGE_PATH + id + ".jpg";
                
                try {
                    
                    InputStream in = getContentResolver().openInputStream(selectedImage);
                    IOUtils.inputStreamToFile(new BufferedInputStream(in), Constants.IMAGE_PATH_TEMP_ALBUMPIC);
                    
                    ImageUtils.changeOppositeSize(Constants.IMAGE_PATH_TEMP_ALBUMPIC, fileName, 900, 900, false);
                    
                }
                catch (Exception e) {
                    Log.e("wpchat", "", e);
                }
                
                // The message is built and sent even if the copy or rescale above threw.
                MsgDetail detail = new MsgDetail(id, getLoginedUser().getAccountId(), "", toType.getValue(), toId, true, MsgType.IMAGE.getValue(), id,
                        new Date(), true, false, 0);
                
                Bitmap bitmapSrc = BitmapDecoderUtils.decodeSampledBitmapFromFile(FileUtils.getChatSmallOrBigPicPath(id), 100, 100);
                detail.setContentObj(bitmapSrc);
                sendMessage(detail, false);
                
            } else {
                LogUtils.debug("聊天界面ChatActivity未处理返回数据");
            }
        }
        
    }
    
    /**
     * With isResend false, the message is first stored, the conversation's modify time is bumped,
     * and the message is appended. A resend skips all three because the message already exists in
     * the list and the database.
     */
    private void sendMessage(final MsgDetail detail, final boolean isResend) {
        if (!isResend) {
            msgDetailDaoAdapter.addDetails(detail);
            msgListDaoAdapter.modifyModifyTime(toId, toType.getValue(), getLoginedUser().getAccountId());
            msgDetailList.add(detail);
        }
        
        // Added before the refresh, so getView shows the spinner and not the resend button while
        // the thread runs.
        waitSendList.add(detail);
        msgListAdapter.notifyDataSetChanged();
        
        if (!isResend) {
            listView.post(new Runnable() {
                
                @Override
                public void run() {
                    listView.setSelection(listView.getAdapter().getCount() - 1);
                }
            });
        }
        
        // Runs network I/O off the main thread; every UI and database change after sending goes
        // back through the handler.
        new Thread() {
            
            @SuppressWarnings("synthetic-access")
            @Override
            public void run() {
                try {
                    byte[] bs = null;
                    String fileFormat = "";
                    
                    // Builds the payload by type: UTF-8 bytes for text, the picture file named by
                    // content for images with format jpg, and the voice file named by contentObj
                    // for voice with format amr.
                    if (detail.getMsgType() == MsgType.TEXT.getValue()) {
                        // 发送文本消息时，直接将字符串转为byte数据
                        bs = StringUtil.getBytes(detail.getContent(), "utf-8");
                    } else if (detail.getMsgType() == MsgType.IMAGE.getValue()) {
                        bs = FileUtils.getDrawableBytes(detail.getContent());
                        fileFormat = "jpg";
                        
                    } else if (detail.getMsgType() == MsgType.VOICE.getValue()) {
                        bs = FileUtils.getVoiceBytes((String) detail.getContentObj());
                        fileFormat = "amr";
                    }
                    
                    FromClientMsgMessage message = new FromClientMsgMessage(toType, toId, MsgType.valueOf(detail.getMsgType()), bs, fileFormat,
                            detail.getVoiceLength());
                    // The message is split into parts by splitBigMessage before being handed to
                    // MsgClient, which sends all parts in one call.
                    AbstractMessage[] messages = AbstractMessage.splitBigMessage(message);
                    
                    final boolean sendSuccess = msgClient.sendSplitedMessages(null, messages);
                    
                    // Back on the main thread the message always leaves waitSendList. Only a
                    // successful send marks it sent in memory and in the database; a failure
                    // leaves it unsent, so the next redraw shows the resend button.
                    handler.post(new Runnable() {
                        
                        @Override
                        public void run() {
                            waitSendList.remove(detail);
                            
                            if (sendSuccess) {
                                detail.setSent(true);
                                
                                MsgDetailDaoAdapter msgDetailDao = new MsgDetailDaoAdapter();
                                msgDetailDao.modifyMsgSent(detail.getId());
                            }
                            
                            msgListAdapter.notifyDataSetChanged();
                        }
                    });
                }
                catch (Exception e) {
                    Log.e("wpchat", "", e);
                }
                
            }
        }.start();
    }
    
    /**
     * Every receiver registered in initWidgits is unregistered here, and the shared media player
     * is released.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(newMessageReceiver);
        ReceiverUtils.unregisterReceiver(this, groupNameModifiedMessageReceiver);
        ReceiverUtils.unregisterReceiver(this, deleteFriendReceiver);
        ReceiverUtils.unregisterReceiver(this, imageDoodleReceiver);
        mediaPlayer.release();
        super.onDestroy();
    }
    
    /**
     * Back behaves like the return button and goes to the frame's third tab.
     */
    @Override
    public void onBackPress() {
        finishAllAndGotoFrame(FrameActivity.TAB_3);
    }
    
    /**
     * Rebuilds the group name map on every resume, so renamed accounts and member changes made on
     * other screens appear in the sender labels.
     */
    @Override
    protected void onResume() {
        super.onResume();
        
        if (toType == ToType.GROUP) {
            Set<String> accountIds = new HashSet<String>(msgGroupMemberDaoAdapter.getMemberAccountIds(toId));
            
            for (MsgDetail msgDetail : msgDetailList) {
                if (!msgDetail.isOut()) {
                    accountIds.add(msgDetail.getFromAccountId());
                }
            }
            
            accountId2AccountUserMap = accountUserDaoAdapter.getAccountUserMap(accountIds.toArray(new String[accountIds.size()]));
            msgListAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Restores the panel's default state: closed, tool grid showing, emoji grid hidden and the
     * background drawable back in place of the white set by the emoji entry.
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
     * Downloads only incoming pictures whose file is missing. Progress percentages are posted to
     * the progress text, and a successful download opens the doodle editor.
     */
    private void loadWxPic(final MsgDetail msgDetail) {
        boolean exists = FileUtils.isDrawableExists(msgDetail.getContent());
        
        if (!exists && !msgDetail.isOut()) {
            progressBar2.setVisibility(View.VISIBLE);
            progressTextView.setText("0%");
            
            imageGetThread = new Thread() {
                
                @Override
                public void run() {
                    final boolean success = MsgClient.getInstance().sendImageGetMessage(null,
                            new ImageMessage(toType, msgDetail.getId()),
                            new OnProgressListener() {
                                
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
                    
                    // An interrupted thread clears the progress UI without a toast and does not
                    // open the editor.
                    if (Thread.currentThread().isInterrupted()) {
                        handler.post(new Runnable() {
                            
                            @Override
                            public void run() {
                                progressBar2.setVisibility(View.GONE);
                                progressTextView.setText("");
                            }
                        });
                    } else {
                        if (!success) {
                            handler.post(new Runnable() {
                                
                                @Override
                                public void run() {
                                    progressBar2.setVisibility(View.GONE);
                                    progressTextView.setText("");
                                    ToastUtils.displayTextShort(ChatActivity.this, "下载图片失败，请稍后重试");
                                }
                            });
                        } else {
                            handler.post(new Runnable() {
                                
                                @Override
                                public void run() {
                                    progressBar2.setVisibility(View.GONE);
                                    progressTextView.setText("");
                                    // 进入涂鸦程序
                                    goToDoodle(msgDetail);
                                }
                            });
                        }
                    }
                }
            };
            
            imageGetThread.start();
        }
    }
    
    /**
     * 进入涂鸦程序
     *
     * @param msgDetail
     */
    private void goToDoodle(MsgDetail msgDetail) {
        File editFile = new File(Constants.EDIT_PIC);
        File fileDir = editFile.getParentFile();
        // The parent folder is created first so the copies have a directory to land in.
        if (!fileDir.exists()) {
            fileDir.mkdirs(); // 这里创建的是目录
        }
        String fileName = FileUtils.getDrawableFileName(msgDetail.getContent());
        File file = new File(fileName);
        // A failed copy is only logged, and the editor is still launched with whatever files
        // exist.
        try {
            FileUtils.copyFile(file, new File(Constants.EDIT_PIC_TEMP));
            FileUtils.copyFile(file, new File(Constants.EDIT_PIC));
        }
        catch (Exception e) {
            LogUtils.error(e);
        }
        Intent intent = new Intent();
        intent.setClass(this, DoodleMainActivity.class);
        intent.putExtra("doodle.image.input.path", Constants.EDIT_PIC_TEMP);
        intent.putExtra("doodle.image.output.path", Constants.EDIT_PIC);
        intent.putExtra("type", 3);
        this.startActivity(intent);
    }
}
