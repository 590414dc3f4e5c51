/*
 * Shows the members of the group given by the "groupId" extra as a grid of avatars and names,
 * followed by one "添加用户" cell. Member ids come from MsgGroupMemberDaoAdapter, are de-duplicated,
 * and are resolved through AccountModel. The order of accountIds fixes both the order of the cells
 * and what each click position means. Tapping the last cell opens FriendListActivity for the group
 * and closes this screen; tapping any other cell opens UserDetailActivity for that member.
 */
package com.selmelia.wpchat.nbrrt.android.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.nbrrt.android.BaseActivity;
import com.selmelia.wpchat.nbrrt.android.R;
import com.selmelia.wpchat.nbrrt.android.activity.UserDetailActivity;
import com.selmelia.wpchat.nbrrt.android.activity.address.FriendListActivity;
import com.selmelia.wpchat.nbrrt.android.db.MsgGroupMemberDaoAdapter;
import com.selmelia.wpchat.nbrrt.android.entity.Account;
import com.selmelia.wpchat.nbrrt.android.model.user.AccountModel;
import com.selmelia.wpchat.nbrrt.android.util.ArrayUtils;
import com.selmelia.wpchat.nbrrt.android.util.BitmapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 群组（聊天）用户列表
 * 
 * */
public class UserListActivity extends BaseActivity {
    @InjectView(R.id.returnBtn)
    private Button returnBtn;
    @InjectView(R.id.title)
    private TextView title;

    private MsgGroupMemberDaoAdapter msgGroupMemberDaoAdapter = new MsgGroupMemberDaoAdapter();
    @InjectView(R.id.userGroup)
    private GridView gridview;

    public static final String PARAM_USER_LIST = "user.list";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_group);
        initTitle();
        initWidgits();
    }

    private void initTitle() {
        title.setText("群组用户列表");
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserListActivity.this.finish();
            }
        });
    }

    private void initWidgits() {
        // The group id is used both to load members and to pass on to the add-user screen.
        final String toId = getIntent().getStringExtra("groupId");
        // The HashSet removes duplicate member ids, so the member order follows HashSet iteration,
        // not the stored order.
        Set<String> accountIdSet = new HashSet<String>(msgGroupMemberDaoAdapter.getMemberAccountIds(toId));
        final List<String> accountIds = new ArrayList<String>();
        // Cell positions in the grid match indexes in this list, which the click handler relies
        // on.
        accountIds.addAll(accountIdSet);
        Log.d("wpchat", "群组用户：" + accountIds.size() + ";" + accountIds.toString());

        // Ids with no known account get a null here and are shown as "未知" with the default avatar.
        final Map<String, Account> userMap = AccountModel.instance(this).getAccountUserMap(ArrayUtils.toArray(accountIds));
        final List<HashMap<String, Object>> userList = new ArrayList<HashMap<String, Object>>();
        for (String accountId : accountIds) {
            final Account account = userMap.get(accountId);
            HashMap<String, Object> map = new HashMap<String, Object>();              
            // A member with a photo URL stores the Account itself, so the ViewBinder loads the
            // image. Otherwise a drawable resource id is stored and bound by SimpleAdapter's
            // default handling.
            if (account != null && !Validators.isEmpty(account.getPhotoUrl())) {
            	// For the logged-in user's own cell, the photo URL is replaced with the login's
            	// head icon, but only when the account already had a URL.
            	if (getLoginedUser().getAccountId().equals(account.getAccountId())) {
                    account.setPhotoUrl(getLoginedUser().getHeadIcon());
                }            	 
                map.put("userImage", account);
            } else {
                map.put("userImage", R.drawable.default_avatar_shadow);
            }

            map.put("userName", account == null ? "未知" : account.getRealName());
            userList.add(map);
        }

        // Added last, so this cell's position always equals accountIds.size().
        HashMap<String, Object> mapAdd = new HashMap<String, Object>();
        mapAdd.put("userImage", R.drawable.roominfo_add_btn_normal);
        mapAdd.put("userName", "添加用户");
        userList.add(mapAdd);

        // "userImage" is bound to R.id.userImage and "userName" to R.id.userName, matching by
        // array order.
        SimpleAdapter usersAdapter = new SimpleAdapter(this, userList, R.layout.user_item, new String[] { "userImage", "userName" },
                new int[] { R.id.userImage, R.id.userName });

        gridview.setAdapter(usersAdapter);
        usersAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Object data, String textRepresentation) {
                // Returning false for anything other than an Account image lets SimpleAdapter bind
                // it itself: resource ids to images and names to text.
                if (view instanceof ImageView && data instanceof Account) {
                    ImageView iv = (ImageView) view;
                    BitmapUtils.loadImg4Url(UserListActivity.this, iv, (Account) data, R.drawable.default_avatar_shadow);
                    return true;
                }
                return false;
            }
        });

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {           
			@Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				 // With 3 members, positions 0–2 are members and position 3 is the add cell.
				 if (position == accountIds.size()) {
					// 添加联系人
					 intent.putExtra("groupId", toId);		            	
					 intent.setClass(UserListActivity.this, FriendListActivity.class);
					 // This screen is finished here, but the intent is still started after the
					 // if/else.
					 UserListActivity.this.finish();
				} else {
					Bundle b = new Bundle();
		            // 传accountId
		            Account userInfo = userMap.get(accountIds.get(position));
		            // Falls back to the raw member id when no account was found.
		            b.putString("accountId", userInfo == null ? accountIds.get(position) : userInfo.getAccountId());
		            intent.putExtras(b);
		            intent.setClass(UserListActivity.this, UserDetailActivity.class);
				}
				UserListActivity.this.startActivity(intent);
            }
        });
    }
}
