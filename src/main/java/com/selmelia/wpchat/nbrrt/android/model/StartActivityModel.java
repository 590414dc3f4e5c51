/*
 * Finds installed packages through PackageManager and launches another app's activity.
 * getActivityName scans every installed package, and startActivity uses its result to build an
 * explicit MAIN/LAUNCHER intent that runs on a ThreadUtils worker. isInstalledApp and
 * getInstalledApps both check for installation: one looks the package up directly, the other walks
 * the full installed list. The startApp variants instead ask the package manager for the package's
 * own launch intent, and log launch exceptions instead of passing them on.
 */
package com.selmelia.wpchat.nbrrt.android.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.base.wpcf.util.SecurityUtils;
import com.selmelia.wpchat.nbrrt.android.util.ThreadUtils;

import java.util.List;
import java.util.Map;

/**
 * 启动Activity管理模块
 */
public abstract class StartActivityModel {

    /**
     * Returns null when no installed package matches. The loop never breaks, so if several package
     * names match ignoring case, the last match wins.
     */
    public static String getActivityName(Context context, final String pkgname) {
        String activityname = null;
        PackageManager pManager = context.getPackageManager();
        List<PackageInfo> apps = pManager
                .getInstalledPackages(PackageManager.GET_ACTIVITIES);
        int length = apps.size();
        Log.d("pkg length", length + "");
        for (int i = 0; i < length; i++) {
            String name = apps.get(i).packageName;
            Log.d("pkg " + i, name);
            // The match ignores case, unlike getInstalledApps, which compares exactly.
            if (name.equalsIgnoreCase(pkgname)) {
                ActivityInfo[] actInfos = apps.get(i).activities;
                // Indexing [0] needs the package to declare at least one activity; a package with
                // none leaves activities null or empty and is skipped.
                if (actInfos == null || actInfos.length == 0) {
                    continue;
                }
                // Takes whatever activity comes first in the array; nothing here checks that it
                // handles MAIN or LAUNCHER.
                ActivityInfo info = actInfos[0];
                activityname = info.name;
                Log.d("activity " + i, activityname);
            }

        }
        return activityname;
    }

    /**
     * Returns true once the launch is handed to ThreadUtils.excute, not once it succeeds; any
     * exception from context.startActivity happens later on that thread and is not reported here.
     */
    public static boolean startActivity(final Context context, final String pkgname) {
        final String activityname = getActivityName(context, pkgname);
        if (activityname == null) {
            return false;
        }
        ThreadUtils.excute(new Runnable() {

            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                // FLAG_ACTIVITY_NEW_TASK lets the launch work from a non-Activity context;
                // RESET_TASK_IF_NEEDED brings an existing task for the app forward instead of
                // stacking a new copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intent.setComponent(new ComponentName(pkgname, activityname));
                context.startActivity(intent);
            }
        });
        return true;
    }

    /**
     * 
     * @param pkg
     * @param context
     * @return 是否安装过该应用，true安装，false未安装
     */
    public static boolean getInstalledApps(String pkg, Context context) {
        // An empty pkg returns false without querying. Flags 0 fetch no component details, since
        // only packageName is compared.
        if (!Validators.isEmpty(pkg)) {
            PackageManager pManager = context.getPackageManager();
            List<PackageInfo> appList = pManager.getInstalledPackages(0);
            int N = appList.size();
            for (int i = 0; i < N; i++) {
                PackageInfo paki = appList.get(i);

                if (pkg.equals(paki.packageName)) {// 找到了应用
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断app是否安装
     * @param pkgname  
     * @return true安装，false未安装
     */
    public static boolean isInstalledApp(String pkgname, Context context) {
        boolean flag = false;
        if (!Validators.isEmpty(pkgname)) {
            // getPackageInfo throws when the package is not installed; the catch turns that into a
            // false result after logging.
            try {
                PackageInfo packageInfo = context.getPackageManager()// 判断安装未安装
                        .getPackageInfo(pkgname, PackageManager.GET_ACTIVITIES
                                | PackageManager.GET_RECEIVERS);
                if (packageInfo != null) {
                    flag = true;// 安装
                }
            }
            catch (Exception e) {
                Log.e("wpchat", "判断app是否安装异常");
            }
        }
        return flag;
    }

    /**
     * 启动别人的应用
     * 
     * @param context
     */
    public static void startApp(Context context, String pkg) {
        // getLaunchIntentForPackage can return null for a package with no launcher entry; any
        // exception from starting the intent is logged and swallowed.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
        try {
            context.startActivity(intent);
        }
        catch (Exception e) {
            Log.d("wpchat", "启动应用异常：" + pkg);
        }
    }
    
    public static void startApp(Context context, String pkg, Map<String, String> params) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
        try {
            if(params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Each map entry becomes a string extra; a null launch intent makes this throw
                    // inside the try, so it is only logged.
                    intent.putExtra(entry.getKey(), entry.getValue());
                }
            }
            context.startActivity(intent);
        }
        catch (Exception e) {
            Log.d("wpchat", "启动应用异常：" + pkg);
        }
    }

    /**
     * 启动别人的应用测试
     * 
     * @param context
     */
    public static void startAppTest(Context context, String pkg) {
        // Attaches fixed extras (fromApp, accountId and an auth value encoded by
        // SecurityUtils.encodeBySelf) before launching.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
        intent.putExtra("fromApp", "wpchat");
        intent.putExtra("accountId", "ACCOUNT_ID_PLACEHOLDER");
        String auth = SecurityUtils.encodeBySelf("PASSWORD_PLACEHOLDER");
        intent.putExtra("auth", auth);
        try {
            context.startActivity(intent);
        }
        catch (Exception e) {
            Log.d("wpchat", "启动应用异常：" + pkg);
        }
    }

}
