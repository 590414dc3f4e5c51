/*
 * Serves as the splash screen that records the display metrics into LocalPxUtils, fades the layout
 * in, and then chooses where to go next. Without a network it schedules LoginActivity after
 * KEEP_TIME_MILLIS. Otherwise it loads the last login user and the region's website config, and
 * then starts a worker thread. The worker checks the server's version properties, may rebuild the
 * website-config table or start an app update, tries auto-login, and schedules FrameActivity or
 * LoginActivity. Navigation blocks on this activity's monitor while the upgrading flag is set, and
 * UI text changes go through handler so they run on the main thread.
 */
package com.selmelia.wpchat.nbrrt.android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;
import com.selmelia.andframe.bigapple.utils.update.CancelEvent;
import com.selmelia.andframe.bigapple.utils.update.UpdateCancelListener;
import com.selmelia.andframe.bigapple.utils.update.UpdateManager;
import com.selmelia.wpchat.nbrrt.android.activity.frame.FrameActivity;
import com.selmelia.wpchat.nbrrt.android.common.Constants;
import com.selmelia.wpchat.nbrrt.android.entity.LoginUser;
import com.selmelia.wpchat.nbrrt.android.entity.LoginedUser;
import com.selmelia.wpchat.nbrrt.android.entity.WebsiteConfig;
import com.selmelia.wpchat.nbrrt.android.helper.ApplicationConfigHelper;
import com.selmelia.wpchat.nbrrt.android.helper.LocalizationHelper;
import com.selmelia.wpchat.nbrrt.android.model.LoginModel;
import com.selmelia.wpchat.nbrrt.android.model.SystemConfigModel;
import com.selmelia.wpchat.nbrrt.android.model.WebsiteConfigModel;
import com.selmelia.wpchat.nbrrt.android.model.user.LoginUserModel;
import com.selmelia.wpchat.nbrrt.android.util.ContextUtils;
import com.selmelia.wpchat.nbrrt.android.util.HttpUtils;
import com.selmelia.wpchat.nbrrt.android.util.LocalPxUtils;
import com.selmelia.wpchat.nbrrt.android.util.SecurityUtils;
import com.selmelia.wpchat.nbrrt.android.util.StringUtil;
import com.selmelia.wpchat.nbrrt.android.util.ThreadUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

/**
 *
 * 启动界面：检查版本更新，然后跳转到登录界面或主界面。
 *
 */
public class Main extends BaseActivity {

	@InjectView(R.id.textViewAppNameVersion)
	private TextView textViewAppNameVersion;
	@InjectView(R.id.textViewInit)
	private TextView textViewInit;
	
	/**
	 * Minimum time the splash stays visible, in milliseconds; the worker subtracts the time it has
	 * already spent from this before navigating.
	 */
	private static final int KEEP_TIME_MILLIS = 2000;
	
	private PreferenceModel preferenceModel;
	private SystemConfigModel systemConfig;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View view = View.inflate(this, R.layout.main, null);   
		setContentView(view);
		DisplayMetrics dm = new DisplayMetrics();   
		getWindowManager().getDefaultDisplay().getMetrics(dm);   
		LocalPxUtils.width = dm.widthPixels;
		LocalPxUtils.height = dm.heightPixels;
		LocalPxUtils.density = dm.density;
		LocalPxUtils.densityDpi = dm.densityDpi;
		AlphaAnimation aa = new AlphaAnimation(0.3f, 1.0f);
		aa.setDuration(2000);
		view.startAnimation(aa);

		initWidgits();
		
	}

	/**
	 * Set only by upgradeApplication and cleared only by notifyCanGotoLoginActivity; while it is
	 * true, every _gotoActivity call blocks.
	 */
	private volatile boolean upgrading = false;
	private LoginUser loginUser;
	private LoginModel loginModel;
	/**
	 * Created during construction on the main thread, so it is bound to the main Looper and lets
	 * the worker thread update the TextViews safely.
	 */
	private final Handler handler = new Handler();
	
	/**
	 * 初始化控件
	 */
	private void initWidgits() {
		preferenceModel = PreferenceModel.instance(this);
		systemConfig = SystemConfigModel.instance(this);
		textViewAppNameVersion.setText(LocalizationHelper.getAppName()+ " V" + systemConfig.getVersionName());

		if (!ContextUtils.hasNetwork(this)) {
			gotoActivity(LoginActivity.class, KEEP_TIME_MILLIS); 
		} else {
			
			loginUser = LoginUserModel.instance(this).getLastLoginUser(LocalizationHelper.getRegionId());
			// The stored password goes through SecurityUtils.decodeBySelf before LoginModel gets
			// it, so login uses the decoded value.
			loginUser.setPassword(SecurityUtils.decodeBySelf(loginUser.getPassword()));
			WebsiteConfig websiteConfig = WebsiteConfigModel.instance(this).getWebsiteConfig(LocalizationHelper.getRegionId());
			this.loginModel = new LoginModel(this, websiteConfig, loginUser, false);
			
			// Update checks and auto-login make blocking HTTP calls, so they run off the main
			// thread.
			new Thread(new UpgradeThread()).start();
		}

	}
	/**
	 * 从服务器更新数据库配置.
	 * @param dbUpdateUrl
	 * @return 是否取得并写入了配置
	 */
	private boolean updateDatabaseConfig(final String dbUpdateUrl) {
		Log.d("wpchat", "开始从服务器更新数据库配置");
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				textViewInit.setText("更新数据库配置");
			}
		});
		
	
		String pageContent = null;
		try {	
			// If the request throws, pageContent stays null and the method falls through to the
			// null check below.
			pageContent = HttpUtils.requestURL(dbUpdateUrl, 8000, 10000);
		} catch (Exception e1) {
			Log.i("wpchat", "获取配置更新信息失败");
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					ToastUtils.displayTextShort(Main.this, "获取配置更新信息失败");
				}
			});
		}
		
		String[] lines = StringUtils.split(pageContent, "\n");
		// 未取得配置内容时保留原有配置
		if (lines == null) {
			return false;
		}
		List<WebsiteConfig> insertList = new ArrayList<WebsiteConfig>();
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];
			// Blank lines and lines starting with # are skipped; each other line is split on
			// commas into WebsiteConfig fields, so "a,b,c" becomes {"a","b","c"}.
			if(!StringUtils.isEmpty(line) && !line.startsWith("#")) {
				WebsiteConfig w = new WebsiteConfig(line.split(","));
				insertList.add(w);
			}
		}
		
		// Removing every row before inserting leaves the table holding exactly the rows just
		// parsed.
		WebsiteConfigModel.instance(this).removeAllWebsiteConfigs();
		WebsiteConfigModel.instance(this).addWebsiteConfigs(insertList.toArray(new WebsiteConfig[insertList.size()]));
		
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				textViewInit.setText("更新数据库配置成功");
			}
		});
		return true;
	}
	
	/**
	 * 更新应用程序.
	 * @param downloadUrl
	 * @param updateText
	 * @return void
	 */
	private void upgradeApplication(final String downloadUrl ,final String updateText) {
		Log.i("wpchat", "检查到新版本，提示升级");
		// Set before the update dialog starts, so any navigation scheduled later waits until the
		// user cancels the update.
		this.upgrading = true;
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				textViewInit.setText("检测到新版本");
			}
		});
		
		UpdateManager updateManager = new UpdateManager(this);
		updateManager.setUpdateCancelListener(new UpdateCancelListener() {
			
			@Override
			public void updateCancel(CancelEvent cancelEvent) {
				// Cancelling the update clears the flag and wakes the blocked _gotoActivity, which
				// lets the app continue to the next screen.
				notifyCanGotoLoginActivity();
			}
		});
		updateManager.doUpdate(downloadUrl, Constants.UPDATE_APK_PATH + "wpchat-android.apk", updateText);
	
	}
	
	
	
	/**
	 * 跳转到某个Activity
	 * @param cls
	 * @return void
	 */
	private void gotoActivity(final Class<?> cls, long delayMillis) {
		ThreadUtils.schedule(new Runnable() {
			@Override
			public void run() {
				_gotoActivity(cls);
			}
		}, delayMillis);
	}
	
	private synchronized void _gotoActivity(Class<?> cls) {
		// Waiting in a loop rather than with a single check re-tests the flag after spurious
		// wakeups; an interrupt is only logged, and the wait continues.
		while (upgrading) {
			try {
				wait();
			} catch (InterruptedException e) {
				Log.e("wpchat", "", e);
			}
		}
		
		Intent intent = new Intent();
		intent.setClass(this, cls);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}
	
	/**
	 * release waite  
	 */
	public synchronized void notifyCanGotoLoginActivity() {
		// Runs under the same monitor as _gotoActivity, so the flag change and the notify cannot
		// slip between that method's check and its wait.
		this.upgrading = false;
		
		notify();
	}
	
	

	private String encodeToUTF8(String str) {
		if(StringUtils.isEmpty(str)) {
			return str;
		}
		
		// Properties.load reads ISO-8859-1, so UTF-8 text from the server arrives as one character
		// per byte; re-encoding to ISO-8859-1 bytes and decoding them as UTF-8 restores the text.
		return StringUtil.newString(StringUtil.getBytes(str, "iso8859-1"), "utf-8");
	}
	
	class UpgradeThread implements Runnable {
		@Override
		public void run() {
			// Gives this worker a message queue; Looper.loop at the end runs that queue and keeps
			// the thread alive afterwards.
			Looper.prepare();
			
			handler.post(new Runnable() {
				@Override
				public void run() {
					textViewInit.setText("检查版本更新...");
				}
			});
			
			long startTime = System.currentTimeMillis();
			String pageContent = null;
			try {
				pageContent = HttpUtils.requestURL(ApplicationConfigHelper.getUpGradeCheckUrl(), 5000, 5000);
			} catch (Exception e) {
				Log.i("wpchat", "获取版本更新信息失败");
			}
			
			if (!StringUtils.isEmpty(pageContent)) {
				ByteArrayInputStream in = new  ByteArrayInputStream(pageContent.getBytes());
				Properties p = new Properties();
				try {
					p.load(in);
				} catch (IOException e) {
					Log.e("wpchat", "", e);
				}
				
				// -1 is kept when the key is missing or not a number, because
				// Integer.valueOf(null) also throws NumberFormatException.
				int versionCode = -1;
				try {
					versionCode = Integer.valueOf(p.getProperty("versionCode"));
				} catch (NumberFormatException e) {
					Log.e("wpchat", "", e);
				}
				int secondaryVersionCode = -1;
				try {
					secondaryVersionCode = Integer.valueOf(p.getProperty("secondaryVersionCode"));
				} catch (NumberFormatException e) {
					Log.e("wpchat", "", e);
				}
				Log.d("wpchat", "服务器上取得主版本号：" + versionCode + "，次版本号:" + secondaryVersionCode);
				Log.d("wpchat", "本地主版号：" + systemConfig.getVersionCode() + "，次版本号:" + systemConfig.getSecondaryVersionCode());
				
				//本地次版本号比服务器上的小时，更新数据库配置
				if (secondaryVersionCode > systemConfig.getSecondaryVersionCode()) {
					if (updateDatabaseConfig(p.getProperty("dataConfigUrl"))) {
						// The new secondary code is saved only when the config was actually
						// written, so a failed fetch is retried on the next launch.
						preferenceModel.saveSystemProperties("wpchat.secondaryVersionCode", secondaryVersionCode, Types.INTEGER);
					}
				}
				if (versionCode > systemConfig.getVersionCode()) {
					upgradeApplication(encodeToUTF8(p.getProperty("downloadUrl")), encodeToUTF8(p.getProperty("updateText")));
				}
			}
			
			long costTime = System.currentTimeMillis() - startTime;
			// For example, if the checks took 700 ms, keepTime is 1300; if they took 2500 ms, it
			// is clamped to 0, so the splash lasts about 2 s in total at minimum.
			long keepTime   = KEEP_TIME_MILLIS - costTime;
			if(keepTime < 0) {
				keepTime = 0;
			}
			if (loginUser.isAutoLogin()){
				Log.i("wpchat", "自动登录操作....");
				// This login is a blocking call on this worker thread; a null result counts as
				// failure and sends the user to LoginActivity.
				LoginedUser loginedUser = loginModel.login4NbrtYun();
				if(loginedUser != null) {
					gotoActivity(FrameActivity.class, keepTime);
				} else {
					handler.post(new Runnable() {
						@Override
						public void run() {
							textViewInit.setText("自动登录失败。");
						}
					});
					gotoActivity(LoginActivity.class, keepTime);
				}
			} else {
				gotoActivity(LoginActivity.class, keepTime);
			}
			
			Looper.loop();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
	
	
}
