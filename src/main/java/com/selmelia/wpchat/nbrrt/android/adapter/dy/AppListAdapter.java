/*
 * Lists companion apps, each with an icon, a name, a description and one button. The button
 * launches the app when its package is installed, or otherwise downloads its APK through
 * UpdateManager. Launch parameters carry a fixed origin tag, the logged-in account id, and the
 * user's stored password under the key auth. Tapping anywhere on the row background fires that
 * same button click.
 */
package com.selmelia.wpchat.nbrrt.android.adapter.dy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.update.UpdateManager;
import com.selmelia.wpchat.nbrrt.android.R;
import com.selmelia.wpchat.nbrrt.android.adapter.MBaseAdapter;
import com.selmelia.wpchat.nbrrt.android.common.Constants;
import com.selmelia.wpchat.nbrrt.android.entity.LoginedUser;
import com.selmelia.wpchat.nbrrt.android.entity.dy.AppItem;
import com.selmelia.wpchat.nbrrt.android.model.StartActivityModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * App应用列表数据适配
 */
public class AppListAdapter extends MBaseAdapter {
    private final List<AppItem> appItemList;
    private final Context context;
    private final LoginedUser loginedUser;

    public AppListAdapter(Context context, List<AppItem> appItemList, LoginedUser loginedUser) {
        this.context = context;
        this.appItemList = appItemList;
        this.loginedUser = loginedUser;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused. Every view below is given its text and listener on each call,
        // so a reused row never keeps an earlier item's values.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_app_item, null);
        }

        View itemBgLayout = convertView.findViewById(R.id.itemBgLayout);
        ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
        TextView name = (TextView) convertView.findViewById(R.id.name);
        TextView description = (TextView) convertView.findViewById(R.id.description);
        final Button btn = (Button) convertView.findViewById(R.id.btn);

        final AppItem appItem = appItemList.get(position);
        icon.setImageResource(appItem.getIcon());
        name.setText(appItem.getName());
        description.setText(appItem.getDescription());

        // The installed check runs on every getView. It only ever sets the item's downloaded flag
        // to true, and the click handler later reads that flag to choose between launching and
        // downloading.
        if (StartActivityModel.isInstalledApp(appItem.getPkg(), context)) {
            appItem.setDownloaded(true);
            btn.setText("启动");
        } else {
            btn.setText("下载");
        }

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The parameter map is built at click time, so it uses the LoginedUser fields as
                // they are when the button is pressed.
                Map<String, String> params = new HashMap<String, String>();
                params.put("fromApp", "wpchat");
                params.put("accountId", loginedUser.getAccountId());
                String auth = loginedUser.getPassword();
                params.put("auth", auth);
                if (appItem.isDownloaded()) {
                    StartActivityModel.startApp(context, appItem.getPkg(), params);
                } else {
                    UpdateManager updateManager = new UpdateManager(context);
                    // The APK is saved under Constants.UPDATE_APK_PATH followed by the item's APK
                    // name; for example, an APK name of app.apk gives UPDATE_APK_PATH plus
                    // app.apk.
                    updateManager.doUpdate(appItem.getUrl(), Constants.UPDATE_APK_PATH + appItem.getApkName(), "软件未安装，请先下载安装");
                }
            }
        });

        itemBgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes background taps through the button, so both paths share one
                // launch-or-download decision.
                btn.performClick();
            }
        });

        return convertView;
    }

    @Override
    public int getCount() {
        // The row count comes straight from the list passed to the constructor, which this adapter
        // never replaces.
        return appItemList.size();
    }

}
