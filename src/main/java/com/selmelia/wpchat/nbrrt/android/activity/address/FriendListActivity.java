/*
 * Lets the logged-in user tick contacts in a locally stored, letter-indexed friend list and then
 * opens a one-to-one chat, creates a server group, or adds members to the group named by the
 * groupId extra. onCreate reads the extra, builds the title bar whose confirm button runs the
 * submit path, then fills the list, builds the letter index and wires keyword filtering. Group
 * creation and member addition run on a worker thread that blocks on a server reply. That thread
 * then writes local group, member and conversation rows, and gives the shared Handler to the toast
 * and dialog helpers and uses it to finish.
 */
package com.selmelia.wpchat.nbrrt.android.activity.address;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dazzle.bigappleui.view.LetterSearchBar;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.nbrrt.android.BaseTitleActivity;
import com.selmelia.wpchat.nbrrt.android.R;
import com.selmelia.wpchat.nbrrt.android.activity.chat.ChatActivity;
import com.selmelia.wpchat.nbrrt.android.adapter.address.AddressAdapter;
import com.selmelia.wpchat.nbrrt.android.db.MsgGroupDaoAdapter;
import com.selmelia.wpchat.nbrrt.android.db.MsgGroupMemberDaoAdapter;
import com.selmelia.wpchat.nbrrt.android.db.MsgListDaoAdapter;
import com.selmelia.wpchat.nbrrt.android.entity.Account;
import com.selmelia.wpchat.nbrrt.android.entity.MsgGroup;
import com.selmelia.wpchat.nbrrt.android.entity.basemenu.ActivityMenuDto;
import com.selmelia.wpchat.nbrrt.android.entity.basemenu.BaseMenuDto;
import com.selmelia.wpchat.nbrrt.android.entity.basemenu.SelectionAndActivityMenuDto;
import com.selmelia.wpchat.nbrrt.android.entity.basemenu.SelectionMenuDto;
import com.selmelia.wpchat.nbrrt.android.entity.basemenu.SplitMenuDto;
import com.selmelia.wpchat.nbrrt.android.entity.msglist.MsgList;
import com.selmelia.wpchat.nbrrt.android.model.friend.FriendModel;
import com.selmelia.wpchat.nbrrt.android.model.user.AccountModel;
import com.selmelia.wpchat.nbrrt.android.socket.MsgClient;
import com.selmelia.wpchat.nbrrt.android.util.ContextUtils;
import com.selmelia.wpchat.nbrrt.android.util.ProgressDialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeoutException;

import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.GroupCreateMessage;
import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.resp.GroupCreateRespMessage;

import org.apache.commons.lang.StringUtils;

public class FriendListActivity extends BaseTitleActivity {
    /**
     * Intent extra key. A non-empty value switches the confirm action to adding members to that
     * existing group instead of starting a chat or creating a group.
     */
    public static final String PARAM_GROUP_ID = "groupId";

    /**
     * Null when the extra is absent; StringUtils.isEmpty treats null and "" the same, so both mean
     * no existing group.
     */
    private String groupId;

    @InjectView(R.id.noResult)
    private TextView noResult;
    @InjectView(R.id.keyWord)
    private TextView keyWord;
    @InjectView(R.id.clearBtn)
    private Button clearBtn;
    @InjectView(R.id.addrListView)
    private ListView friendListView;
    @InjectView(R.id.letterSearchBar)
    private LetterSearchBar letterSearchBar;
    @InjectView(R.id.letterShow)
    private TextView letterShow;
    /**
     * Section header name to its position in baseMenuDtoList, filled once in initWidgits and read
     * by the letter bar to jump the list.
     */
    private final HashMap<String, Integer> indexMap = new HashMap<String, Integer>();

    /**
     * Full unfiltered list. Search results hold references to these same DTO objects, so the
     * confirm action reads isChecked from here whatever filter is showing.
     */
    private List<BaseMenuDto> baseMenuDtoList;
    private AddressAdapter friendListAdapter;

    private MsgListDaoAdapter msgListDaoAdapter = new MsgListDaoAdapter();
    private MsgGroupDaoAdapter msgGroupDaoAdapter = new MsgGroupDaoAdapter();
    private MsgGroupMemberDaoAdapter msgGroupMemberDaoAdapter = new MsgGroupMemberDaoAdapter();

    /**
     * Created with no Looper argument while the activity is constructed, so it is bound to the
     * main thread; the worker thread routes UI work through it.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addr_list);

        groupId = getIntent().getStringExtra(PARAM_GROUP_ID);

        initTitle();
        initWidgits();
    }

    @Override
    protected TitleBarWraper initTitle() {
        // The confirm listener collects every checked SelectionMenuDto, saves those accounts, and
        // then picks the chat, create-group or add-member path from the count and groupId.
        return new TitleBarWraper("选择联系人", new View.OnClickListener() {
            @Override
            public void onClick(View returnBtn) {
                finish();
            }
        }, "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final List<Account> selectedAccountList = new ArrayList<Account>();
                final Set<String> selectedAccountIdSet = new HashSet<String>();
                // The logged-in user's id is seeded into the id set only, so the server request
                // includes the requester while selectedAccountList and its size count only picked
                // contacts; the set also drops duplicate ids.
                selectedAccountIdSet.add(getLoginedUser().getAccountId());
                for (BaseMenuDto bmd : baseMenuDtoList) {
                    if (bmd instanceof SelectionMenuDto) {
                        SelectionMenuDto dto = (SelectionMenuDto) bmd;
                        if (dto.isChecked()) {
                            selectedAccountList.add(dto.getAccount());
                            selectedAccountIdSet.add(dto.getAccount().getAccountId());
                        }
                    }
                }

                // Nothing ticked: return before any account is saved or any request is sent.
                if (selectedAccountList.isEmpty()) {
                    ToastUtils.displayTextLong(FriendListActivity.this, "请选择要发起聊天的用户");
                    return;
                }

                // 保存联系人
                AccountModel.instance(FriendListActivity.this).addOrModifyAccountUsers(
                        selectedAccountList.toArray(new Account[selectedAccountList.size()]));

                // 如果联系人数量为1且非群组询问, 直接跳入会话窗口
                if (selectedAccountList.size() == 1 && StringUtils.isEmpty(groupId)) {
                    // One contact and no group: make sure a USER conversation row exists, then
                    // open ChatActivity keyed by toType and toId. This activity is not finished
                    // here.
                    Account account = selectedAccountList.get(0);
                    msgListDaoAdapter.addMsgListIfNotExists(new MsgList(account.getAccountId(), ToType.USER.getValue(), getLoginedUser()
                            .getAccountId()));
                    Intent intent = new Intent();
                    intent.setClass(FriendListActivity.this, ChatActivity.class);
                    intent.putExtra("toType", ToType.USER.getValue());
                    intent.putExtra("toId", account.getAccountId());
                    startActivity(intent);
                } else {

                    // 联系人为多个或询问群组添加人员则远程获取或添加人员
                    if (!ContextUtils.hasNetwork(FriendListActivity.this)) {
                        // Checked before the dialog and thread start, so an offline tap costs only
                        // a toast.
                        ToastUtils.displayTextLong(FriendListActivity.this, "请先连接WIFI或蜂窝网络");
                        return;
                    }

                    // Shown on the main thread before the worker starts; the finally block below
                    // dismisses it on every exit, including a reply of an unexpected type.
                    final ProgressDialog progressDialog = ProgressDialogUtil.createAndShow(FriendListActivity.this, "加载中");

                    // Worker thread, because sendMessage2WaitResponse waits for the server's
                    // reply.
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                // This branch is reached only with two or more picks: zero
                                // returned earlier and one without a group went to the direct-chat
                                // path, so get(1) below is in range.
                                if (StringUtils.isEmpty(groupId)) {
                                    // 创建群组

                                    // 使用联系人前两个作为群组名称
                                    StringBuilder groupName = new StringBuilder();
                                    // With picks A, B and C the name is "A、B等"; only the first two
                                    // list entries are used, in the order they appear in
                                    // baseMenuDtoList.
                                    groupName.append(selectedAccountList.get(0).getRealName()).append("、")
                                            .append(selectedAccountList.get(1).getRealName()).append("等");

                                    // First argument true with an empty id asks for a new group;
                                    // the add path below passes false with the existing id. 6000
                                    // is the wait limit, and exceeding it lands in the
                                    // TimeoutException handler.
                                    AbstractMessage resp = MsgClient.getInstance().sendMessage2WaitResponse(
                                            null,
                                            new GroupCreateMessage(true, "", new ArrayList<String>(selectedAccountIdSet), groupName
                                                    .toString()), 6000);

                                    // Only a GroupCreateRespMessage is acted on; any other reply
                                    // leaves without a toast, and only the dialog is dismissed.
                                    if (resp instanceof GroupCreateRespMessage) {
                                        GroupCreateRespMessage gr = (GroupCreateRespMessage) resp;
                                        // Local state is written in order: group row with the
                                        // server's member hash, member rows replaced by the
                                        // selected set, GROUP conversation row, then the chat
                                        // opens with the server-assigned group id.
                                        if (gr.isSuccess()) {
                                            // 创建或修改本地群组信息
                                            msgGroupDaoAdapter.addOrModifyGroup(new MsgGroup(gr.getGroupId(), groupName.toString(), gr
                                                    .getGroupMemberHash()));

                                            // 添加本地组员
                                            msgGroupMemberDaoAdapter.removeAndAddGroupMembers(gr.getGroupId(), selectedAccountIdSet);

                                            // 添加或修改会话列表
                                            msgListDaoAdapter.addMsgListIfNotExists(new MsgList(gr.getGroupId(), ToType.GROUP
                                                    .getValue(), getLoginedUser().getAccountId()));

                                            Intent intent = new Intent();
                                            intent.setClass(FriendListActivity.this, ChatActivity.class);
                                            intent.putExtra("toType", ToType.GROUP.getValue());
                                            intent.putExtra("toId", gr.getGroupId());
                                            startActivity(intent);
                                        } else {
                                            // Called on the worker thread, so the handler is
                                            // passed for the toast to reach the UI.
                                            ToastUtils.displayTextLong2Handler(FriendListActivity.this, "处理失败,请稍后重试", handler);
                                        }
                                    }
                                } else {
                                    // 添加组员
                                    AbstractMessage resp = MsgClient.getInstance().sendMessage2WaitResponse(
                                            null,
                                            new GroupCreateMessage(false, groupId, new ArrayList<String>(selectedAccountIdSet), ""),
                                            6000);

                                    // Adding to an existing group only inserts missing members and
                                    // bumps the conversation's modify time; no new conversation
                                    // row is created.
                                    if (resp instanceof GroupCreateRespMessage) {
                                        GroupCreateRespMessage gr = (GroupCreateRespMessage) resp;
                                        if (gr.isSuccess()) {
                                            // 添加本地组员
                                            msgGroupMemberDaoAdapter.addGroupMembersIfNotExists(gr.getGroupId(), selectedAccountIdSet);

                                            // 修改会话列表时间
                                            msgListDaoAdapter.modifyModifyTime(gr.getGroupId(), ToType.GROUP.getValue(), getLoginedUser()
                                                    .getAccountId());

                                            // 退出窗口
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    finish();
                                                }
                                            });
                                        } else {
                                            ToastUtils.displayTextLong2Handler(FriendListActivity.this, "处理失败,请稍后重试", handler);
                                        }
                                    }
                                }
                            } catch (TimeoutException e) {
                                // Reply not received within the limit: timeout toast; nothing
                                // local has been written.
                                ToastUtils.displayTextLong2Handler(FriendListActivity.this, "处理超时,请稍后重试", handler);
                            } finally {
                                ProgressDialogUtil.dismis(progressDialog, handler);
                            }
                        }
                    }.start();
                }
            }
        });
    }

    /**
     * Loads the sorted local friend list, attaches it to the adapter, builds the letter index from
     * its header rows, and wires the letter bar, the keyword box and the clear button.
     */
    private void initWidgits() {
        FriendModel friendModel = new FriendModel(this);
        baseMenuDtoList = friendModel.getLocalFriendList4Sort(1, getLoginedUser());
        friendListAdapter = new AddressAdapter(this, baseMenuDtoList, null);
        friendListView.setDividerHeight(0);
        friendListView.setAdapter(friendListAdapter);

        // 初始化索引
        initIndexMap(baseMenuDtoList, indexMap);
        // 为滑动条设置动作
        letterSearchBar.setOnLetterChange(new LetterSearchBar.OnLetterChange() {

            @Override
            public void letterChange(String letter) {
                Log.d("wpchat", "按下字母索引［" + letter + "]");
                Integer indexInteger = indexMap.get(letter);
                // A letter with no header row gives -1, which is passed straight to setSelection.
                int i = indexInteger == null ? -1 : indexInteger;
                friendListView.setSelection(i);
                // The large letter stays visible while the bar is touched; outBar hides it again.
                letterShow.setVisibility(View.VISIBLE);
                letterShow.setText(letter);
            }
        });
        letterSearchBar.setOutLetterSeacherBar(new LetterSearchBar.OutLetterSeacherBar() {
            @Override
            public void outBar(String outLetter) {
                letterShow.setVisibility(View.GONE);
            }
        });

        // Each text change filters the full list by substring on the display name and swaps the
        // adapter's data; the letter bar is hidden while a query is active, since indexMap
        // positions refer to the unfiltered list.
        keyWord.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence words, int start, int before, int count) {
                Log.d("wpchat", "SEARCH WORDS:" + words.toString());
                if (Validators.isEmpty(words.toString())) {
                    clearBtn.setVisibility(View.INVISIBLE);
                    noResult.setVisibility(View.GONE);
                    friendListView.setVisibility(View.VISIBLE);

                    friendListAdapter.notifyDataSetChanged(baseMenuDtoList);
                    letterSearchBar.setVisibility(View.VISIBLE);
                } else {
                    clearBtn.setVisibility(View.VISIBLE);
                    letterSearchBar.setVisibility(View.GONE);
                }
                // Also runs for empty input: every name contains "", so all entries match and the
                // full list is pushed to the adapter a second time.
                List<BaseMenuDto> searchList = new ArrayList<BaseMenuDto>();
                for (BaseMenuDto baseMenuDto : baseMenuDtoList) {
                    // Entries of any other type keep the empty name, so they match only an empty
                    // query and drop out of every real search.
                    String name = "";
                    if (baseMenuDto instanceof ActivityMenuDto) {
                        ActivityMenuDto dto = (ActivityMenuDto) baseMenuDto;
                        name = dto.getName();
                    } else if (baseMenuDto instanceof SelectionMenuDto) {
                        SelectionMenuDto selectionMenuDto = (SelectionMenuDto) baseMenuDto;
                        name = selectionMenuDto.getAccount().getRealName();
                    } else if (baseMenuDto instanceof SelectionAndActivityMenuDto) {
                        name = ((SelectionAndActivityMenuDto) baseMenuDto).getName();
                    }
                    // Plain, case-sensitive substring test: typing "张" keeps "张三" and "小张" but
                    // drops "李四".
                    if (name.contains(words)) {
                        searchList.add(baseMenuDto);
                    }
                }
                Log.d("wpchat", "SEARCH RESULT:searchList SIZE:" + searchList.size() + ";list SIZE:"
                        + baseMenuDtoList.size());
                // No match hides the list and shows the no-result text; the adapter keeps its
                // previous data.
                if (searchList.size() > 0) {
                    noResult.setVisibility(View.GONE);
                    friendListView.setVisibility(View.VISIBLE);
                    friendListAdapter.notifyDataSetChanged(searchList);
                } else {
                    noResult.setVisibility(View.VISIBLE);
                    friendListView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting "" fires onTextChanged with empty input, which restores the full list
                // and the letter bar.
                keyWord.setText("");
                clearBtn.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Records each SplitMenuDto's position under its name, e.g. [header "A", friend, friend,
     * header "B"] gives {A=0, B=3}. A repeated name keeps the later position, and the map is not
     * cleared first, so keys from an earlier list remain.
     */
    public static void initIndexMap(List<BaseMenuDto> baseMenuDtoList, HashMap<String, Integer> indexMap) {
        int n = baseMenuDtoList.size();
        for (int i = 0; i < n; i++) {
            BaseMenuDto baseMenuDto = baseMenuDtoList.get(i);
            if (baseMenuDto instanceof SplitMenuDto) {
                SplitMenuDto splitMenuDto = (SplitMenuDto) baseMenuDto;
                indexMap.put(splitMenuDto.getName(), i);
            }
        }
    }
}
