/*
 * Shows the signed-in user's address book: a sorted local friend list headed by fixed entries for
 * friend recommendations, phone contacts and the school directory, with a letter bar for jumping
 * and a keyword box for filtering by name. refreshAddressList is the one place that rebuilds
 * baseMenuDtoList and indexMap and pushes the list to AddressAdapter. It runs at creation, on each
 * resume, on two broadcasts, after a server friend sync and after a delete. The letter bar reads
 * indexMap and the search box filters baseMenuDtoList, so both use whatever the last refresh
 * built.
 */
package com.selmelia.wpchat.nbrrt.android.activity.address;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dazzle.bigappleui.view.LetterSearchBar;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.nbrrt.android.BaseTitleActivity;
import com.selmelia.wpchat.nbrrt.android.R;
import com.selmelia.wpchat.nbrrt.android.activity.chat.SelectUserTypeActivity;
import com.selmelia.wpchat.nbrrt.android.activity.frame.helper.FrameSubHelper3;
import com.selmelia.wpchat.nbrrt.android.adapter.address.AddressAdapter;
import com.selmelia.wpchat.nbrrt.android.asynctask.friend.DeleteFriendTask;
import com.selmelia.wpchat.nbrrt.android.asynctask.friend.QueryFriendTask;
import com.selmelia.wpchat.nbrrt.android.db.FriendDaoAdapter;
import com.selmelia.wpchat.nbrrt.android.db.FriendRequestDaoAdapter;
import com.selmelia.wpchat.nbrrt.android.db.NewFriendDao;
import com.selmelia.wpchat.nbrrt.android.entity.basemenu.ActivityMenuDto;
import com.selmelia.wpchat.nbrrt.android.entity.basemenu.ActivityMenuDto2;
import com.selmelia.wpchat.nbrrt.android.entity.basemenu.BaseMenuDto;
import com.selmelia.wpchat.nbrrt.android.entity.basemenu.SelectionAndActivityMenuDto;
import com.selmelia.wpchat.nbrrt.android.entity.basemenu.SelectionMenuDto;
import com.selmelia.wpchat.nbrrt.android.entity.friend.FriendRequest;
import com.selmelia.wpchat.nbrrt.android.interfaces.Callback;
import com.selmelia.wpchat.nbrrt.android.model.friend.FriendModel;
import com.selmelia.wpchat.nbrrt.android.util.LogUtils;
import com.selmelia.wpchat.nbrrt.android.util.ReceiverUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddressActivity extends BaseTitleActivity
{
    /**
     * Shown only when a non-empty keyword matches no entry; the list view is hidden at the same
     * time.
     */
    @InjectView(R.id.noResult)
    private TextView noResult;

    /**
     * Registered in initWidgits and unregistered only in onDestroy, so it refreshes the list even
     * while the activity is paused.
     */
    private BroadcastReceiver newFriendReceiver;

    /**
     * Unregistered in onPause and registered again in onResume, so it only triggers refreshes
     * while the activity is in the foreground.
     */
    private BroadcastReceiver newFriendRequestReceiver;

    private FriendDaoAdapter friendDaoAdapter;

    @InjectView(R.id.addrListView)
    private ListView addressListView;

    private AddressAdapter addressAdapter;

    @InjectView(R.id.letterSearchBar)
    private LetterSearchBar letterSearchBar;

    @InjectView(R.id.clearBtn)
    private Button clearBtn;

    @InjectView(R.id.letterShow)
    private TextView letterShow;

    @InjectView(R.id.keyWord)
    private TextView keyWord;

    private FriendRequestDaoAdapter friendRequestDaoAdapter;

    /**
     * Replaced by a new list on each refresh. The adapter is built with the first, empty instance,
     * so every later list reaches it through notifyDataSetChanged.
     */
    private List<BaseMenuDto> baseMenuDtoList = new ArrayList<BaseMenuDto>();

    // 字母索引：字母 -> 列表位置
    private final HashMap<String, Integer> indexMap = new HashMap<String, Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addr_list);

        // 调用初始title的方法
        initTitle();

        initWidgits();
    }

    /**
     * onCreate calls this without using the returned wrapper; it builds the bar with a back action
     * on the left and an add-friend action on the right.
     */
    @Override
    protected TitleBarWraper initTitle()
    {
        return new TitleBarWraper("通讯录", new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        }, "添加", new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                intent.setClass(AddressActivity.this, AddFriendTypeActivity.class);
                // FLAG_ACTIVITY_NO_USER_ACTION keeps this launch from counting as the user
                // leaving, so this activity's onUserLeaveHint is not called.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                AddressActivity.this.startActivity(intent);
            }
        });
    }

    private void initWidgits()
    {
        newFriendReceiver = new BroadcastReceiver()
        {

            @Override
            public void onReceive(Context context, Intent intent)
            {
                refreshAddressList();
            }
        };

        ReceiverUtils.registerReceiver(AddressActivity.this, newFriendReceiver, "action.new.friend.change.address");

        newFriendRequestReceiver = new BroadcastReceiver()
        {

            @Override
            public void onReceive(Context context, Intent intent)
            {
                refreshAddressList();
            }
        };

        ReceiverUtils.registerReceiver(AddressActivity.this, newFriendRequestReceiver, "action.new.friend.request.address");

        friendDaoAdapter = new FriendDaoAdapter();

        // The delete listener runs the server-side DeleteFriendTask first and touches the local
        // database only from its success callback.
        addressAdapter = new AddressAdapter(AddressActivity.this, baseMenuDtoList, new AddressAdapter.DelFriendListener()
        {

            @Override
            public void delFriend(final ActivityMenuDto dto)
            {
                DeleteFriendTask task = new DeleteFriendTask(AddressActivity.this);
                task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<Object>()
                {
                    @Override
                    public void successCallback(Result<Object> result)
                    {
                        // Removing the local row before refreshing matters, because the reload
                        // reads friends from the local store; on task failure the friend stays
                        // listed.
                        friendDaoAdapter.deleteFriendByAccountIdAndFriendAccountId(getLoginedUser().getAccountId(), dto.getAccountId());
                        refreshAddressList();
                    }
                });
                task.execute(dto.getAccountId());
            }
        });
        addressListView.setDividerHeight(0);
        // The adapter must be attached before the first refresh, since refreshAddressList calls
        // notifyDataSetChanged on it.
        addressListView.setAdapter(addressAdapter);
        // refreshAddressList rebuilds the letter index each time it reloads the list.
        refreshAddressList();

        // 与服务器同步好友列表，有变化时重新加载
        QueryFriendTask queryFriendTask = new QueryFriendTask(AddressActivity.this, false);
        // The local list is shown at once; when the server sync succeeds, the list is rebuilt from
        // the updated local data.
        queryFriendTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<Object>()
        {
            @Override
            public void successCallback(Result<Object> result)
            {
                refreshAddressList();
            }
        });
        queryFriendTask.execute(getLoginedUser());

        letterSearchBar.setOnLetterChange(new LetterSearchBar.OnLetterChange()
        {
            @Override
            public void letterChange(String letter)
            {
                // A letter with no entry in indexMap gives null, which is turned into -1 before
                // being passed to setSelection.
                Integer indexInteger = indexMap.get(letter);

                int i = indexInteger == null ? -1 : indexInteger.intValue();

                addressListView.setSelection(i);

                // The large letter overlay stays visible while the finger is on the bar; outBar
                // hides it again.
                letterShow.setVisibility(View.VISIBLE);
                letterShow.setText(letter);

            }
        });

        letterSearchBar.setOutLetterSeacherBar(new LetterSearchBar.OutLetterSeacherBar()
        {

            @Override
            public void outBar(String outLetter)
            {
                letterShow.setVisibility(View.GONE);
            }
        });

        // 对搜索框中文字变化的监听
        keyWord.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence words, int start, int before, int count)
            {

                LogUtils.debug("SEARCH WORDS:" + words.toString());
                // An empty keyword restores the full list and the letter bar. The filtering below
                // still runs, and since every name contains "", searchList equals the whole list
                // and is shown again.
                if (Validators.isEmpty(words.toString()))
                {
                    clearBtn.setVisibility(View.INVISIBLE);
                    noResult.setVisibility(View.GONE);
                    addressListView.setVisibility(View.VISIBLE);
                    addressAdapter.notifyDataSetChanged(baseMenuDtoList);

                    letterSearchBar.setVisibility(View.VISIBLE);
                }
                else
                {
                    clearBtn.setVisibility(View.VISIBLE);
                    letterSearchBar.setVisibility(View.GONE);
                }

                List<BaseMenuDto> searchList = new ArrayList<BaseMenuDto>();
                String name;

                for (BaseMenuDto baseMenuDto : baseMenuDtoList)
                {
                    name = "";
                    // A name is read from three entry types; any other type keeps "" and so
                    // matches only an empty keyword.
                    if (baseMenuDto instanceof ActivityMenuDto)
                    {
                        ActivityMenuDto dto = (ActivityMenuDto) baseMenuDto;
                        name = dto.getName();
                    }
                    else if (baseMenuDto instanceof SelectionMenuDto)
                    {
                        SelectionMenuDto selectionMenuDto = (SelectionMenuDto) baseMenuDto;
                        name = selectionMenuDto.getAccount().getRealName();
                    }
                    else if (baseMenuDto instanceof SelectionAndActivityMenuDto)
                    {
                        SelectionAndActivityMenuDto dto = (SelectionAndActivityMenuDto) baseMenuDto;
                        name = dto.getName();
                    }

                    // Case-sensitive substring match: with keyword "li", "Li Ming" does not match
                    // but "Zhou Li" does not either, while "Ali" does.
                    if (name.contains(words))
                    {
                        searchList.add(baseMenuDto);
                    }
                }

                LogUtils.debug("SEARCH RESULT:searchList SIZE:" + searchList.size() + ";list SIZE:" + baseMenuDtoList.size());

                if (searchList.size() > 0)
                {
                    noResult.setVisibility(View.GONE);
                    addressListView.setVisibility(View.VISIBLE);
                    addressAdapter.notifyDataSetChanged(searchList);
                }
                else
                {
                    noResult.setVisibility(View.VISIBLE);
                    addressListView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });

        clearBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Clearing the text fires onTextChanged, which restores the full list, the letter
                // bar and the hidden clear button.
                keyWord.setText("");
                clearBtn.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void refreshAddressList()
    {
        // A new DAO adapter is created on each refresh and used only to read the user's stored
        // friend requests.
        friendRequestDaoAdapter = new FriendRequestDaoAdapter();
        List<FriendRequest> friendRequestList = friendRequestDaoAdapter.getFriendRequestListByAccountId(getLoginedUser().getAccountId());
        int unReadFriReqNum = 0;
        if (!Validators.isEmpty(friendRequestList))
        {
            for (FriendRequest friendRequest : friendRequestList)
            {
                // Counts requests still marked UNREAD; for three stored requests with two unread,
                // unReadFriReqNum is 2 and becomes the badge count passed to addExtraBaseMenu.
                if (friendRequest.getIsRead() == FriendRequest.UNREAD)
                {
                    unReadFriReqNum++;
                }
            }
        }
        FriendModel friendModel = new FriendModel(AddressActivity.this);
        // The field now points to a new list, so the search filter and the adapter both work on
        // this fresh data from here on.
        baseMenuDtoList = friendModel.getLocalFriendList4Sort(2, getLoginedUser());
        // The callback passed here reloads the whole list, so whatever extra menu it is attached
        // to triggers a full rebuild when invoked.
        FrameSubHelper3.addExtraBaseMenu(baseMenuDtoList, unReadFriReqNum, new Callback()
        {
            @Override
            public void callback()
            {
                refreshAddressList();
            }
        }, true);
        // 手机通讯录匹配到的朋友推荐(打开即已读)、手机通讯录和学校通讯录
        final NewFriendDao newFriendDao = new NewFriendDao();
        ActivityMenuDto2 newFriend = new ActivityMenuDto2("朋友推荐", NewFriendListActivity.class, null, 1);
        newFriend.setNum(newFriendDao.findUnreadCount(getLoginedUser().getAccountId(), 0));
        newFriend.setCallback(new Callback()
        {
            @Override
            public void callback()
            {
                newFriendDao.updateAreadyRead(getLoginedUser().getAccountId());
            }
        });
        // Inserting at 1, 2 and 3 requires the list to hold at least one entry after
        // addExtraBaseMenu, otherwise add throws IndexOutOfBoundsException. For [A, f1, f2] the
        // result is [A, recommend, phone, school, f1, f2].
        baseMenuDtoList.add(1, newFriend);
        baseMenuDtoList.add(2, new ActivityMenuDto2("手机通讯录", AddrListActivity.class, null, 0));
        Bundle baseAddress = new Bundle();
        baseAddress.putInt(SelectUserTypeActivity.PARAM_TYPE, SelectUserTypeActivity.TYPE_INTO);
        baseAddress.putBoolean(SelectUserTypeActivity.IS_SHOW_SEARCH_UNIT, true);
        baseMenuDtoList.add(3, new ActivityMenuDto2("学校通讯录", SelectUserTypeActivity.class, baseAddress, 2));

        // Cleared and rebuilt after the inserts so stored positions count the fixed entries and
        // letters no longer present keep no stale position.
        indexMap.clear();
        FriendListActivity.initIndexMap(baseMenuDtoList, indexMap);

        addressAdapter.notifyDataSetChanged(baseMenuDtoList);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Pairs with the registration in onResume; the new-friend receiver is left registered
        // until onDestroy.
        ReceiverUtils.unregisterReceiver(AddressActivity.this, newFriendRequestReceiver);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The refresh here picks up changes made while paused, such as requests read in another
        // screen, because the request receiver was off.
        ReceiverUtils.registerReceiver(AddressActivity.this, newFriendRequestReceiver, "action.new.friend.request.address");
        refreshAddressList();
    }

    @Override
    protected void onDestroy()
    {
        // Unregistered before super.onDestroy, matching the registration made once in initWidgits.
        ReceiverUtils.unregisterReceiver(AddressActivity.this, newFriendReceiver);
        super.onDestroy();
    }
}
