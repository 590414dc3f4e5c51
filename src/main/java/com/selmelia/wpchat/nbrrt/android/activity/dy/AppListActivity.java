/*
 * Builds a list of two AppItem entries in onCreate and passes it, with the logged-in user, to
 * AppListAdapter, which renders each row. Each entry holds a title, an icon resource, a slogan,
 * then the package name, the download URL and the local file name.
 */
package com.selmelia.wpchat.nbrrt.android.activity.dy;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.wpchat.nbrrt.android.BaseTitleActivity;
import com.selmelia.wpchat.nbrrt.android.R;
import com.selmelia.wpchat.nbrrt.android.adapter.dy.AppListAdapter;
import com.selmelia.wpchat.nbrrt.android.entity.dy.AppItem;
import com.selmelia.wpchat.nbrrt.android.helper.ApplicationConfigHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Fixed list of installable apps; each entry carries a package name, a download URL (in the
 * app store folder that applicationConfig.properties names) and a local file name.
 */
public class AppListActivity extends BaseTitleActivity {

	@InjectView(R.id.listview)
	private ListView listview;
	private List<AppItem> appItemList;
	private AppListAdapter appListAdapter;
	
	@Override
	protected TitleBarWraper initTitle() {
		return new TitleBarWraper("应用中心", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.app_list);
		
		/** app */
		appItemList = new ArrayList<AppItem>();
		// The URL is the store base from ApplicationConfigHelper with the apk name appended
		// directly, adding no separator. The last argument is the name the file is saved under,
		// which differs from the remote name.
		appItemList.add(new AppItem("互动测评", R.drawable.icon_hdcp, "每天自测十分钟，清华北大不是梦", "com.linghong.activity", ApplicationConfigHelper.getAppStoreUrl() + "WPTestPhone.apk", "hdcp.apk"));
		appItemList.add(new AppItem("互动英语", R.drawable.icon_hdyy, "每天互动十分钟，脱口而出真轻松", "com.aispeech.wptalk", ApplicationConfigHelper.getAppStoreUrl() + "WPEnglish.apk", "hdyy.apk"));
		
		appListAdapter = new AppListAdapter(this, appItemList, getLoginedUser());

		// A divider height of zero hides the list dividers, leaving any row spacing to the adapter
		// layout.
		listview.setDividerHeight(0);
		listview.setAdapter(appListAdapter);
	}


}
