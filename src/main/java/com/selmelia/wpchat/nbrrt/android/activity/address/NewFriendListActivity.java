/*
 * Shows the logged-in account's friend recommendation records, loaded from NewFriendDao, in a
 * list. Each record is given the account's real name from AccountModel and the name stored for its
 * phone number in the device contacts. nfList is the single list shared with NewFriendListAdapter,
 * so every change (clear all, delete one, state update after a friend request) edits that list,
 * calls notifyDataSetChanged and also writes to the DAO so the screen and the stored records stay
 * in step.
 */
package com.selmelia.wpchat.nbrrt.android.activity.address;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.nbrrt.android.BaseTitleActivity;
import com.selmelia.wpchat.nbrrt.android.R;
import com.selmelia.wpchat.nbrrt.android.adapter.address.NewFriendListAdapter;
import com.selmelia.wpchat.nbrrt.android.asynctask.friend.RequestFriendTask;
import com.selmelia.wpchat.nbrrt.android.content.address.ContentAddrUtils;
import com.selmelia.wpchat.nbrrt.android.content.address.helper.AddrEntity;
import com.selmelia.wpchat.nbrrt.android.db.NewFriendDao;
import com.selmelia.wpchat.nbrrt.android.entity.Account;
import com.selmelia.wpchat.nbrrt.android.entity.friend.NewFriend;
import com.selmelia.wpchat.nbrrt.android.interfaces.Callback2;
import com.selmelia.wpchat.nbrrt.android.model.user.AccountModel;
import com.selmelia.wpchat.nbrrt.android.util.AlertDialogUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 新朋友列表显示页面
 * */
public class NewFriendListActivity extends BaseTitleActivity {
    @InjectView(R.id.returnBtn)
    private Button returnBtn;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.rightBtn)
    private Button rightBtn;
    /**
     * Every read, delete and state update for these records goes through this DAO instance.
     */
    private NewFriendDao newFriendDaoAdapter = new NewFriendDao();

    @InjectView(R.id.newFriendListView)
    private ListView newFriendListView;

    private NewFriendListAdapter newFriendListAdapter;
    /**
     * Passed to the toast helper so the toast from the request task's success callback is shown
     * through this handler.
     */
    private final Handler handler = new Handler();

    /**
     * Filled in onCreate and handed as-is to the adapter, so edits to this list are what the
     * adapter displays.
     */
    private List<NewFriend> nfList;

    @Override
    protected TitleBarWraper initTitle() {
        return new TitleBarWraper("朋友推荐消息", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewFriendListActivity.this.finish();
            }
        }, "清空", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After confirmation the visible list is emptied first, then the stored records
                // are deleted with a null friend id, where the single-item delete passes a
                // specific one.
                AlertDialogUtils.showConfirm(NewFriendListActivity.this, "确认清空朋友推荐消息？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        nfList.clear();
                        newFriendListAdapter.notifyDataSetChanged();
                        newFriendDaoAdapter.deleteNewFrind(getLoginedUser().getAccountId(), null);
                    }
                });
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.newfriend_list);

        // Must be loaded before initWidgits, because the adapter is built on this list.
        nfList = newFriendDaoAdapter.findNewFriendList(getLoginedUser().getAccountId());

        // The set drops repeats, so an account that sent two recommendations is looked up once.
        Set<String> newFriAccountIdSet = new HashSet<String>();
        for (NewFriend nf : nfList) {
            newFriAccountIdSet.add(nf.getNewFriAccountId());
        }
        // Returns the known accounts keyed by id; an id missing from the map ends up with the name
        // "未知".
        Map<String, Account> accountId2AccountMap = AccountModel.instance(this).getAccountUserMap(
                newFriAccountIdSet.toArray(new String[newFriAccountIdSet.size()]));
        // 获取所有本地联系人电话通讯录(通讯录中名称设置为备注)；
        List<AddrEntity> aeList = ContentAddrUtils.getAllContacts(this);
        // If two contacts share a phone number, HashMap.put keeps the one read last.
        Map<String, String> phone2NameMap = new HashMap<String, String>();
        for (AddrEntity ae : aeList) {
            phone2NameMap.put(ae.getPhone(), ae.getName());
        }
        // The names are set on the same objects the adapter will show.
        for (NewFriend nf : nfList) {
            Account account = accountId2AccountMap.get(nf.getNewFriAccountId());
            String addressName = phone2NameMap.get(nf.getNewFriPhone());
            // No matching account gives "未知"; likewise a missing or empty contact name gives "未知"
            // on the next line.
            nf.setName(account == null ? "未知" : account.getRealName());
            nf.setAddressName(Validators.isEmpty(addressName) ? "未知" : addressName);
        }

        initWidgits();

    }

    private void initWidgits() {
        newFriendListAdapter = new NewFriendListAdapter(this, nfList);
        newFriendListAdapter.setDelItemListener(new NewFriendListAdapter.DelItemListener() {
            @Override
            public void deleteItem(NewFriend newFriend) {
                // List.remove(Object) matches by equals and removes only the first match; the
                // stored record is then deleted by the record's own account id and friend id.
                nfList.remove(newFriend);
                newFriendListAdapter.notifyDataSetChanged();
                // 删除数据库里的这条记录
                newFriendDaoAdapter.deleteNewFrind(newFriend.getAccountId(), newFriend.getNewFriAccountId());
            }
        });
        newFriendListAdapter.setAddNewFriendLister(new Callback2() {
            @Override
            public void callback(Object... objects) {
                // The adapter passes the clicked record as the first argument; it and its id are
                // final so the dialog and task callbacks below can use them.
                final NewFriend nf = (NewFriend) objects[0];
                final String newFriAccountId = nf.getNewFriAccountId();
                // The OK listener gets the dialog's view, which holds the verification text field;
                // the cancel button has no listener.
                AlertDialogUtils.show(NewFriendListActivity.this, "验证申请", "确定", new AlertDialogUtils.OkOnclickListner() {
                    @Override
                    public void onClick(View view, DialogInterface dialog, int which) {
                        String verifyMessage = ((EditText) view.findViewById(R.id.verityMessage)).getText().toString();
                        RequestFriendTask task = new RequestFriendTask(NewFriendListActivity.this);
                        task.setShowProgressDialog(false); // 不显示加载框
                        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<Object>() {
                            @Override
                            public void successCallback(Result<Object> result) {
                                ToastUtils.displayTextShort2Handler(NewFriendListActivity.this, "请求已发出", handler);

                                // State 2 is written both to the stored record and to the
                                // in-memory object, so the list and the database agree without
                                // reloading. This runs only on success; no fail callback is set,
                                // so a failed request leaves the state unchanged.
                                newFriendDaoAdapter.updateState(getLoginedUser().getAccountId(), newFriAccountId, 2);
                                nf.setState(2);

                                newFriendListAdapter.notifyDataSetChanged();
                            }
                        });
                        // Task arguments are the target account id followed by the verification
                        // message.
                        task.execute(newFriAccountId, verifyMessage);
                    }
                }, "取消", null, null);
            }
        });

        newFriendListView.setDividerHeight(0);
        newFriendListView.setAdapter(newFriendListAdapter);
    }
}
