/*
 * Fetches recommended teacher accounts for the logged-in user with GetRecommendTeacherListTask and
 * lists them by username. Each entry opens UserDetailActivity with the account id and a flag to
 * show the friend-request button. If the task fails, its message is shown as a short toast and the
 * list is left as it was.
 */
package com.selmelia.wpchat.nbrrt.android.activity.address;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskFailCallback;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.wpchat.nbrrt.android.BaseTitleActivity;
import com.selmelia.wpchat.nbrrt.android.R;
import com.selmelia.wpchat.nbrrt.android.activity.UserDetailActivity;
import com.selmelia.wpchat.nbrrt.android.adapter.address.AddressAdapter;
import com.selmelia.wpchat.nbrrt.android.asynctask.address.GetRecommendTeacherListTask;
import com.selmelia.wpchat.nbrrt.android.entity.Account;
import com.selmelia.wpchat.nbrrt.android.entity.basemenu.ActivityMenuDto;
import com.selmelia.wpchat.nbrrt.android.entity.basemenu.BaseMenuDto;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐老师列表
 */
public class RecommendTeacherListActivity extends BaseTitleActivity {

    @InjectView(R.id.resultListView)
    private ListView resultListView;

    @Override
    protected TitleBarWraper initTitle() {
        return new TitleBarWraper("推荐老师列表", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The layout is set before the task starts, because the success callback puts the adapter on
     * resultListView.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recommend_teacher_list);
        initWidgits();
    }

    private void initWidgits() {
        // The list shows nothing until this task succeeds and the callback sets the adapter.
        GetRecommendTeacherListTask task = new GetRecommendTeacherListTask(this);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<List<Account>>() {
            @Override
            public void successCallback(Result<List<Account>> result) {
                List<BaseMenuDto> baseMenuDtoList = new ArrayList<BaseMenuDto>();
                // Each returned account becomes exactly one entry; an empty result gives an empty
                // list.
                for (Account account : result.getValue()) {
                    Bundle bundle = new Bundle();
                    // These extras travel in the bundle to the screen the entry opens.
                    bundle.putString("accountId", account.getAccountId());
                    bundle.putBoolean("is.show.friendrequestbtn", true);
                    // Arguments are the label, the screen to open, its extras and the account id.
                    BaseMenuDto baseMenuDto = new ActivityMenuDto(account.getUsername(), UserDetailActivity.class, bundle,
                            account.getAccountId());
                    baseMenuDtoList.add(baseMenuDto);
                }
                // The adapter is created only here, after the data has arrived; the third argument
                // is null.
                resultListView.setAdapter(new AddressAdapter(RecommendTeacherListActivity.this, baseMenuDtoList, null));
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback<List<Account>>() {
            @Override
            public void failCallback(Result<List<Account>> result) {
                ToastUtils.displayTextShort(RecommendTeacherListActivity.this, result.getMessage());
            }
        });
        // The logged-in user is the task's only parameter.
        task.execute(getLoginedUser());
    }

}
