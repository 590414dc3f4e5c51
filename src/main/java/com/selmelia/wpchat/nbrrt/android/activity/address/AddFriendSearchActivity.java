/*
 * The search page for adding a friend: it reads the text typed into searchEdit, runs
 * SearchAccountsTask with it and the logged-in user, and opens AddFriendSearchResultActivity with
 * the accounts found. The title bar's left action closes the page and its right action ("查找")
 * starts the search. onCreate sets the layout and, after a short delay, toggles the soft keyboard
 * once.
 */
package com.selmelia.wpchat.nbrrt.android.activity.address;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.nbrrt.android.BaseTitleActivity;
import com.selmelia.wpchat.nbrrt.android.R;
import com.selmelia.wpchat.nbrrt.android.asynctask.user.SearchAccountsTask;
import com.selmelia.wpchat.nbrrt.android.entity.Account;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 查询要添加的好友的页面
 * 
 * @see AddFriendTypeActivity
 */
public class AddFriendSearchActivity extends BaseTitleActivity {
    
    /**
     * Text field holding the search condition, filled in by the framework's view injection.
     */
    @InjectView(R.id.searchEdit)
    private EditText searchEdit;
    
    @Override
    protected TitleBarWraper initTitle() {
        // The first listener closes the page and the second runs the search; the title bar places
        // them at its two ends.
        return new TitleBarWraper("搜账号", new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, "查找", new OnClickListener() {
            @Override
            public void onClick(View v) {
                String conditionStr = AddFriendSearchActivity.this.searchEdit.getText().toString();
                // An empty condition shows a short toast and starts no task, so the server is
                // never asked with blank input.
                if (Validators.isEmpty(conditionStr)) {
                    ToastUtils.displayTextShort(AddFriendSearchActivity.this, "请输入查询条件");
                } else {//需要查询
                    SearchAccountsTask task = new SearchAccountsTask(AddFriendSearchActivity.this);
                    // Runs only when the task reports success; the result page is opened from
                    // here, so a failed search leaves the user on this page.
                    task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<ArrayList<Account>>() {
                        @Override
                        public void successCallback(Result<ArrayList<Account>> result) {
                            ArrayList<Account> accountList = result.getValue();
                            Intent intent = new Intent();
                            intent.setClass(AddFriendSearchActivity.this, AddFriendSearchResultActivity.class);
                            // The list goes in under the key the result page reads back,
                            // AddFriendSearchResultActivity.ACCOUNT_LIST.
                            intent.putExtra(AddFriendSearchResultActivity.ACCOUNT_LIST, accountList);
                            startActivity(intent);
                        }
                    });
                    // Passes the logged-in user and the typed condition, with null as the third
                    // argument.
                    task.execute(getLoginedUser(), conditionStr, null);
                }
            }
        });
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.add_friend_search);
        
        // The task fires once, 200 milliseconds after the layout is set, and toggles the keyboard
        // from the timer's thread rather than inside onCreate.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 200);
    }
    
}
