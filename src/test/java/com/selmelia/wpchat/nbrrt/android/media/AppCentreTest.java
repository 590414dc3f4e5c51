/*
 * Tests the app centre list: an app that is not installed shows a download button, asks for
 * confirmation, saves the package from the store's files under the update path and opens the
 * installer; an installed app shows a launch button and starts its launcher activity carrying this
 * account's id and password. Robolectric's package manager is given a package, an activity and a
 * launcher filter, then the list is rebuilt so it sees the app as installed.
 */
package com.selmelia.wpchat.nbrrt.android.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.wpchat.nbrrt.android.R;
import com.selmelia.wpchat.nbrrt.android.activity.dy.AppListActivity;
import com.selmelia.wpchat.nbrrt.android.common.Constants;
import com.selmelia.wpchat.nbrrt.android.entity.LoginedUser;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class AppCentreTest extends MediaTestSupport {

    @Test
    public void appNotInstalledIsDownloadedFromTheStandInAndAnInstalledOneIsLaunched() throws Exception {
        // The logged-in user is kept to compare the launch extras.
        LoginedUser user = login("zhaoxh").getLoginedUser();
        AppListActivity appList = Robolectric.buildActivity(AppListActivity.class).setup().get();
        assertEquals("下载", row(appList, 0).getText().toString());

        // 下载"互动测评"：确认后从替身取安装包，存到SD卡后打开安装程序
        row(appList, 0).performClick();
        // Idling the main looper lets the confirmation dialog show.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("软件未安装，请先下载安装", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent install = nextIntent(appList);
        File apk = new File(Constants.UPDATE_APK_PATH + "hdcp.apk");
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        // The file is saved as hdcp.apk but its bytes come from the store's WPTestPhone.apk.
        assertArrayEquals(servers.store.files.get("/appstore/apk4ap/WPTestPhone.apk"), Files.readAllBytes(apk.toPath()));

        // 已安装的"互动英语"：启动它，带上本账号
        String pkg = "com.aispeech.wptalk";
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // Package, activity and MAIN/LAUNCHER filter are all registered, so a launcher lookup for
        // the package resolves to main.
        shadowOf(appList.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".MainActivity");
        shadowOf(appList.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(appList.getPackageManager()).addIntentFilterForActivity(main, launcher);
        // Rebuilt because the list reads installed state only when it is created.
        appList = Robolectric.buildActivity(AppListActivity.class).setup().get();
        assertEquals("启动", row(appList, 1).getText().toString());
        row(appList, 1).performClick();
        Intent launch = nextIntent(appList);
        assertEquals(main, launch.getComponent());
        assertEquals("wpchat", launch.getStringExtra("fromApp"));
        assertEquals(user.getAccountId(), launch.getStringExtra("accountId"));
        // The password travels in the auth extra.
        assertEquals(user.getPassword(), launch.getStringExtra("auth"));
    }

    /**
     * Returns the btn of a freshly built row at position.
     */
    private static Button row(AppListActivity appList, int position) {
        ListView listView = appList.findViewById(R.id.listview);
        return listView.getAdapter().getView(position, null, listView).findViewById(R.id.btn);
    }
}
