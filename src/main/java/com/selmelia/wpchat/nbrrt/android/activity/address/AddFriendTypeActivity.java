/*
 * A fixed two-row menu of ways to add a friend: row 0 opens AddFriendSearchActivity and row 1
 * opens RecommendTeacherListActivity. Both rows come from one anonymous BaseListAdapter whose
 * getCount is fixed at two and whose setupViewItem fills each row by its position. Each row's
 * button click starts the matching page.
 */
package com.selmelia.wpchat.nbrrt.android.activity.address;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.wpchat.nbrrt.android.BaseTitleActivity;
import com.selmelia.wpchat.nbrrt.android.R;
import com.selmelia.wpchat.nbrrt.android.adapter.BaseListAdapter;

/**
 * 添加好友的选择菜单页.
 * 
 * link {@link AddFriendSearchActivity}
 * link {@link RecommendTeacherListActivity}
 */
public class AddFriendTypeActivity extends BaseTitleActivity {
    /**
     * Menu list, filled in by view injection before initWidgits runs.
     */
    @InjectView(R.id.listView)
    private ListView listView;
    
    @Override
    protected TitleBarWraper initTitle() {
        return new TitleBarWraper("搜账号", new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.add_friend_type);
        
        // Runs after setContentView, since the injected listView must exist before the divider and
        // adapter are set.
        initWidgits();
    }
    
    private void initWidgits() {
        // A divider height of zero removes the lines between the two menu rows.
        listView.setDividerHeight(0);
        listView.setAdapter(new BaseListAdapter(this) {
            @Override
            public int getCount() {
                // 搜账号、本校活跃教师推荐
                return 2;
            }
            
            @Override
            public void setupViewItem(int position, ViewItem viewItem) {
                if (position == 0) {
                    viewItem.getLeftTextView().setText("搜账号");
                    ImageView leftIcon = viewItem.getLeftIcon();
                    leftIcon.setVisibility(View.VISIBLE);
                    // Background of the left icon for the search row; it is made visible first so
                    // the drawable shows.
                    leftIcon.setBackgroundResource(R.drawable.chatfrom_bg_new_fmessage_addicon);
                    
                    Button btn = viewItem.getButton();
                    // The listener is attached to the row's button, not the whole row, so the page
                    // opens only through that button.
                    btn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(AddFriendTypeActivity.this, AddFriendSearchActivity.class);
                            
                            // setFlags replaces any earlier flags; FLAG_ACTIVITY_NO_USER_ACTION
                            // keeps this menu page from getting onUserLeaveHint when the search
                            // page starts.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                            startActivity(intent);
                        }
                    });
                } else if (1 == position) {
                    // Same layout as row 0, with a different label and icon and leading to the
                    // teacher recommendation list.
                    viewItem.getLeftTextView().setText("本校活跃教师推荐");
                    ImageView leftIcon = viewItem.getLeftIcon();
                    leftIcon.setVisibility(View.VISIBLE);
                    leftIcon.setBackgroundResource(R.drawable.chatfrom_bg_recommended_teachers_addicon);
                    
                    Button btn = viewItem.getButton();
                    btn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(AddFriendTypeActivity.this, RecommendTeacherListActivity.class);
                            
                            // Same flag as row 0, so leaving for the recommendation list is not
                            // treated as a user leaving action either.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                            startActivity(intent);
                        }
                    });
                }
            }
        });
    }
    
}
