/*
 * Lists news items for the logged-in account. onCreate first marks that account's items read,
 * loads them, then attaches to each item a long-press callback before building the adapter over
 * the same list. The callback opens a single-item "删除资讯" dialog. Choosing it removes the pressed
 * item from the list, refreshes the adapter and deletes the row from InfoNewsDao.
 */
package com.selmelia.wpchat.nbrrt.android.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.wpchat.nbrrt.android.BaseTitleActivity;
import com.selmelia.wpchat.nbrrt.android.R;
import com.selmelia.wpchat.nbrrt.android.adapter.InfoNewsListAdapter;
import com.selmelia.wpchat.nbrrt.android.db.InfoNewsDao;
import com.selmelia.wpchat.nbrrt.android.entity.infonews.InfoNews;
import com.selmelia.wpchat.nbrrt.android.interfaces.Callback2;
import com.selmelia.wpchat.nbrrt.android.util.AlertDialogUtils;

import java.util.List;

/**
 * 资讯列表
 */
public class InfoNewsListActivity extends BaseTitleActivity {

    public static final String     REGION_ID          = "region.id";

    @InjectView(R.id.listView)
    private ListView               listView;

    private InfoNewsListAdapter    infoNewsListAdapter;

    private List<InfoNews>         infoNewsList;

    /**
     * Used for the read-flag update, the list query and deletes, each keyed by the logged-in
     * account id.
     */
    private InfoNewsDao infoNewsDaoAdapter = new InfoNewsDao();

    private final Handler          handler          = new Handler();

    @Override
    protected TitleBarWraper initTitle() {
        return new TitleBarWraper("资讯列表", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InfoNewsListActivity.this.finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.infonews_list);
        // 将资讯全部更新为已读
        infoNewsDaoAdapter.updateInfoNewsIsRead(getLoginedUser().getAccountId(),
                1);
        infoNewsList = infoNewsDaoAdapter.findInfoNewsList(getLoginedUser().getAccountId());
        
        // Every item gets its own callback, but the callback does not use the loop variable; it
        // expects the pressed InfoNews as objects[0].
        for(InfoNews infoNews : infoNewsList){
            infoNews.setOnLongClickListener(new Callback2(){
                @Override
                public void callback(Object... objects) {
                    AlertDialogUtils.showSingleItem(InfoNewsListActivity.this, "删除资讯", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            InfoNews info = (InfoNews) objects[0];
                            // The in-memory removal and notifyDataSetChanged run first, so the row
                            // disappears before the database delete by account id and item id.
                            infoNewsList.remove(info);
                            infoNewsListAdapter.notifyDataSetChanged();
                            infoNewsDaoAdapter.deleteInfoNews(getLoginedUser().getAccountId(), info.getId());
                        }
                    });
                }
            });
        }
        initWidgits();
    }

    private void initWidgits() {
        // Receives the same infoNewsList that the delete dialog edits, together with the logged-in
        // user and handler.
        infoNewsListAdapter = new InfoNewsListAdapter(InfoNewsListActivity.this, infoNewsList, getLoginedUser(), handler);
        listView.setAdapter(infoNewsListAdapter);
    }
}
