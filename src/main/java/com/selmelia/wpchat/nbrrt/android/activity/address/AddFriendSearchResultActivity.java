/*
 * The page that lists the accounts a friend search returned: it reads the account list from its
 * starting Intent and turns each account into a menu row that opens UserDetailActivity. Each row's
 * bundle carries the account id and, for accounts other than the logged-in user's own, a flag
 * asking for the friend-request button.
 */
package com.selmelia.wpchat.nbrrt.android.activity.address;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.nbrrt.android.BaseTitleActivity;
import com.selmelia.wpchat.nbrrt.android.R;
import com.selmelia.wpchat.nbrrt.android.activity.UserDetailActivity;
import com.selmelia.wpchat.nbrrt.android.adapter.address.AddressAdapter;
import com.selmelia.wpchat.nbrrt.android.entity.Account;
import com.selmelia.wpchat.nbrrt.android.entity.basemenu.ActivityMenuDto;
import com.selmelia.wpchat.nbrrt.android.entity.basemenu.BaseMenuDto;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询要添加的好友的结果页面
 * 
 */
public class AddFriendSearchResultActivity extends BaseTitleActivity {
    
    /**
     * Intent extra key shared with AddFriendSearchActivity, which stores the result list under it.
     */
    public static final String ACCOUNT_LIST = "account.list";
    
    @InjectView(R.id.resultListView)
    private ListView resultListView;
    
    @Override
    protected TitleBarWraper initTitle() {
        return new TitleBarWraper("搜索结果", new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.add_friend_search_result);
        
        // Must follow setContentView so the injected resultListView is in place before the adapter
        // is set on it.
        initWidgits();
    }
    
    private void initWidgits() {
        // The extra was stored as a serializable ArrayList of Account, so the unchecked cast
        // matches what the search page put in.
        @SuppressWarnings("unchecked")
        ArrayList<Account> accountList = (ArrayList<Account>) getIntent().getSerializableExtra(ACCOUNT_LIST);
        
        // When Validators.isEmpty reports the list empty, no adapter is set and the list view
        // stays blank.
        if (!Validators.isEmpty(accountList)) {
            List<BaseMenuDto> baseMenuDtoList = new ArrayList<BaseMenuDto>();
            for (Account account : accountList) {
                Bundle bundle = new Bundle();
                bundle.putString("accountId", account.getAccountId());
                // 不是自己就需要加好友按钮
                if (!account.getAccountId().equals(getLoginedUser().getAccountId())) {
                    bundle.putBoolean("is.show.friendrequestbtn", true);
                }
                // The row shows the username, opens UserDetailActivity with the bundle, and also
                // carries the account id.
                BaseMenuDto baseMenuDto = new ActivityMenuDto(account.getUsername(), UserDetailActivity.class, bundle, account.getAccountId());
                baseMenuDtoList.add(baseMenuDto);
            }
            resultListView.setAdapter(new AddressAdapter(this, baseMenuDtoList, null));
        }
    }
    
}
