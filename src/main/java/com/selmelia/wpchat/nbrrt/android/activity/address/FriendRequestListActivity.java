/*
 * Shows the friend requests stored for the logged-in user, with each sender's name resolved
 * through AccountModel in one batch lookup. initWidgits loads the requests, fills fromName and
 * fromAccount, marks each sender's requests read and builds the adapter. onResume then reloads the
 * same data through refreshList, which also runs right after onCreate on first show. A long press
 * deletes one sender's requests from storage and from the adapter's list.
 */
package com.selmelia.wpchat.nbrrt.android.activity.address;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.wpchat.nbrrt.android.BaseActivity;
import com.selmelia.wpchat.nbrrt.android.R;
import com.selmelia.wpchat.nbrrt.android.adapter.address.FriendRequestListAdapter;
import com.selmelia.wpchat.nbrrt.android.db.FriendRequestDaoAdapter;
import com.selmelia.wpchat.nbrrt.android.entity.Account;
import com.selmelia.wpchat.nbrrt.android.entity.friend.FriendRequest;
import com.selmelia.wpchat.nbrrt.android.model.user.AccountModel;
import com.selmelia.wpchat.nbrrt.android.util.ArrayUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FriendRequestListActivity extends BaseActivity {
    @InjectView(R.id.returnBtn)
    private Button returnBtn;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.listView)
    private ListView listView;

    /**
     * Replaced by each refreshList call; the long-press handler works on the adapter's own list
     * instead of this field.
     */
    private List<FriendRequest> friendRequestList;
    private FriendRequestListAdapter friendRequestListAdapter;

    private FriendRequestDaoAdapter friendRequestDaoAdapter = new FriendRequestDaoAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friend_reqeust_list);

        initTitle();

        initWidgits();
    }

    private void initTitle() {
        title.setText("好友请求信息");
        returnBtn.setVisibility(View.VISIBLE);

        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initWidgits() {
        friendRequestList = friendRequestDaoAdapter.getFriendRequestListByAccountId(getLoginedUser().getAccountId());

        // Sender ids are collected into a set so the account lookup sees each sender once.
        Set<String> accountIdSet = new HashSet<String>();
        Iterator<FriendRequest> requestIterator = friendRequestList.iterator();
        while (requestIterator.hasNext()) {
            FriendRequest friendRequest = requestIterator.next();
            accountIdSet.add(friendRequest.getFromAccountId());
        }
        Map<String, Account> accountId2AccountMap = AccountModel.instance(this).getAccountUserMap(ArrayUtils.toArray(accountIdSet));
        requestIterator = friendRequestList.iterator();
        while (requestIterator.hasNext()) {
            FriendRequest friendRequest = requestIterator.next();
            Account account = accountId2AccountMap.get(friendRequest.getFromAccountId());
            // Unknown sender: name shows "未知" and a bare Account carrying only the id is attached,
            // so fromAccount is never null.
            friendRequest.setFromName(account == null ? "未知" : account.getRealName());
            if (account == null) {
                account = new Account();
                account.setAccountId(friendRequest.getFromAccountId());
            }
            friendRequest.setFromAccount(account);

            // Marks requests read with 1. It runs once per request, so a sender with several
            // requests repeats the same update. refreshList does not do this, so only requests
            // present at creation are marked.
            friendRequestDaoAdapter.updateFriendRequestIsReadByAccountIdAndFromAccountId(1, getLoginedUser().getAccountId(),
                    friendRequest.getFromAccountId());
        }

        friendRequestListAdapter = new FriendRequestListAdapter(this, friendRequestList) {

            @Override
            protected void doOnLongClickListener(String fromAccountId) {
                // The database rows are removed first. The in-memory list then drops every entry
                // from that sender, so the screen matches storage without a reload.
                friendRequestDaoAdapter.removeFriendRequestByAccountIdAndFromAccountId(getLoginedUser().getAccountId(), fromAccountId);

                try {
                    Iterator<FriendRequest> iterator = friendRequestListAdapter.getFriendRequestList().iterator();
                    while (iterator.hasNext()) {
                        FriendRequest friendRequest = iterator.next();
                        if (friendRequest.getFromAccountId().equals(fromAccountId)) {
                            iterator.remove();
                        }
                    }
                } catch (Exception e) {
                }
                friendRequestListAdapter.notifyDataSetChanged();
            }

            @Override
            protected void doDealClickListener(String fromAccountId) {
            }
        };
        listView.setAdapter(friendRequestListAdapter);
        // Scrolls to the last row; an empty list gives count 0 and a selection of -1.
        listView.setSelection(listView.getAdapter().getCount() - 1);
    }

    /**
     * Same load and name resolution as initWidgits, without marking anything read, then hands the
     * new list to the adapter.
     */
    private void refreshList() {
        friendRequestList = friendRequestDaoAdapter.getFriendRequestListByAccountId(getLoginedUser().getAccountId());

        Set<String> accountIdSet = new HashSet<String>();
        Iterator<FriendRequest> requestIterator = friendRequestList.iterator();
        while (requestIterator.hasNext()) {
            FriendRequest friendRequest = requestIterator.next();
            accountIdSet.add(friendRequest.getFromAccountId());
        }
        Map<String, Account> accountId2AccountMap = AccountModel.instance(this).getAccountUserMap(ArrayUtils.toArray(accountIdSet));
        requestIterator = friendRequestList.iterator();
        while (requestIterator.hasNext()) {
            FriendRequest friendRequest = requestIterator.next();
            Account account = accountId2AccountMap.get(friendRequest.getFromAccountId());
            friendRequest.setFromName(account == null ? "未知" : account.getRealName());
            if (account == null) {
                account = new Account();
                account.setAccountId(friendRequest.getFromAccountId());
            }
            friendRequest.setFromAccount(account);
        }
        friendRequestListAdapter.notifyDataSetChanged(friendRequestList);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads on every resume so requests stored while the screen was hidden appear.
        refreshList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
