/*
 * Covers launch up to login and logout: the update prompt and APK download, loading the server
 * list, crash reporting, login with one or several accounts under a phone, a refused login,
 * logout, and when the secondary version is recorded. Tests set fields on the shared servers'
 * store before startMain to steer which path startup takes. They then check screens, dialogs and
 * the app's local models. The static helpers text, type, logIn and dialog are also used by
 * RegisterTest.
 */
package com.selmelia.wpchat.nbrrt.android.startup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.wpchat.nbrrt.android.AppTestSupport;
import com.selmelia.wpchat.nbrrt.android.BaseActivity;
import com.selmelia.wpchat.nbrrt.android.LoginActivity;
import com.selmelia.wpchat.nbrrt.android.Main;
import com.selmelia.wpchat.nbrrt.android.R;
import com.selmelia.wpchat.nbrrt.android.activity.frame.FrameActivity;
import com.selmelia.wpchat.nbrrt.android.entity.LoginUser;
import com.selmelia.wpchat.nbrrt.android.helper.LocalizationHelper;
import com.selmelia.wpchat.nbrrt.android.model.SystemConfigModel;
import com.selmelia.wpchat.nbrrt.android.model.WebsiteConfigModel;
import com.selmelia.wpchat.nbrrt.android.model.user.AccountModel;
import com.selmelia.wpchat.nbrrt.android.model.user.LoginUserModel;
import com.selmelia.wpchat.nbrrt.android.util.SecurityUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * 启动(版本检查、服务器列表、升级下载、自动登录、错误报告)，登录与注销
 */
public class StartupTest extends AppTestSupport {

    @Before
    public void reset() {
        // The servers are static and shared, so the version raised to 2 in the update test must be
        // put back to 1, where no update prompt appears.
        servers.store.versionCode = 1;
    }

    @Test
    public void firstStartLoadsServerListAndShowsLogin() {
        Main main = startMain();
        assertEquals(LocalizationHelper.getAppName() + " V1.0", text(main, R.id.textViewAppNameVersion));
        LoginActivity login = next(main, LoginActivity.class);
        // After startup, the locally saved web server URL must be the one the server list
        // returned.
        assertEquals(servers.store.webUrl,
                WebsiteConfigModel.instance(login).getWebsiteConfig(LocalizationHelper.getRegionId()).getWebServerUrl());
    }

    @Test
    public void newerVersionDownloadsTheApkOrIsPutOff() throws Exception {
        // A server version above the app's brings up the update dialog, whose message is the
        // store's update text.
        servers.store.versionCode = 2;
        Main main = startMain();
        AlertDialog ask = dialog("软件更新");
        assertEquals(servers.store.updateText, shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final Intent[] install = new Intent[1];
        // Accepting downloads the APK; Main then starts a view intent whose data path is the saved
        // file, and its bytes must equal the server's.
        waitUntil(() -> (install[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertArrayEquals(servers.store.apk, Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));

        // A second launch where the update is declined must carry on to login.
        Main later = startMain();
        dialog("软件更新").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        next(later, LoginActivity.class);
    }

    @Test
    public void crashIsReportedToTheServer() throws Exception {
        next(startMain(), LoginActivity.class);
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // The handler the app installed at startup is reached by reflection. Its class must
        // declare handleException(Throwable), or getDeclaredMethod throws.
        Method handleException = handler.getClass().getDeclaredMethod("handleException", Throwable.class);
        handleException.setAccessible(true);
        // uncaughtException会在报告后结束进程，这里只走报告这一步
        assertEquals(true, handleException.invoke(handler, new IllegalStateException("崩溃测试")));
        // The newest error-log entry on the server must hold the exception's message.
        assertTrue(servers.store.errorLog.get(servers.store.errorLog.size() - 1).contains("崩溃测试"));
    }

    @Test
    public void oneAccountLogsStraightInAndIsAutoLoggedInNextTime() {
        FrameActivity frame = logIn(next(startMain(), LoginActivity.class), "13800000001", "123456");
        String accountId = servers.store.accountByPhone("13800000001").id;
        assertEquals(accountId, frame.getLoginedUser().getAccountId());
        assertEquals(2, AccountModel.instance(frame).getAccountByAccountId(accountId).getUserType());
        LoginUser saved = LoginUserModel.instance(frame).getLastLoginUser(LocalizationHelper.getRegionId());
        // Login saves the user with auto-login on and the password in the form decodeBySelf
        // reverses.
        assertTrue(saved.isAutoLogin());
        assertEquals("123456", SecurityUtils.decodeBySelf(saved.getPassword()));

        // Only the static user is cleared; relaunching must still go straight to FrameActivity.
        BaseActivity.setLoginedUser(null);
        FrameActivity again = next(startMain(), FrameActivity.class);
        assertEquals(accountId, again.getLoginedUser().getAccountId());
    }

    @Test
    public void severalAccountsUnderOnePhoneLetTheUserChoose() {
        LoginActivity login = next(startMain(), LoginActivity.class);
        type(login, "13800000003", "123456");
        AlertDialog chooser = dialog("请选择您要登录的账号");
        // This phone has several accounts in the store. The chooser's second item must be
        // "wangbb", and choosing it logs in the account whose real name is checked next.
        assertEquals("wangbb", chooser.getListView().getAdapter().getItem(1));
        shadowOf(chooser).clickOnItem(1);
        assertEquals("王爸爸", next(login, FrameActivity.class).getLoginedUser().getRealName());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginActivity login = next(startMain(), LoginActivity.class);
        type(login, "13800000001", "654321");
        // The failure dialog shows the server's own message, and no page is started.
        assertEquals("用户名或密码错误", shadowOf(dialog("登录失败")).getMessage().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void logoutReturnsToLoginAndEndsAutoLogin() {
        FrameActivity frame = logIn(next(startMain(), LoginActivity.class), "13800000002", "123456");
        String accountId = frame.getLoginedUser().getAccountId();
        // Waits until the chat server has the account connected, so the later not-ready check
        // shows that logout closed the connection.
        waitUntil(() -> servers.chat.isReady(accountId));
        // “我”页在小屏上滚到底：最后一组的行和退出登录整个露出
        frame.findViewById(R.id.tabbtn4).performClick();
        View loginOut = frame.findViewById(R.id.btnLoginOut);
        ((View) loginOut.getParent().getParent()).scrollTo(0, loginOut.getBottom());
        for (View view : new View[] { ((ListView) frame.findViewById(R.id.profileListView4)).getChildAt(0), loginOut }) {
            Rect shown = new Rect();
            // Each view must be fully shown: its visible rectangle is as tall as the view, and its
            // height is above zero so a collapsed view cannot pass.
            assertTrue(view.getGlobalVisibleRect(shown) && shown.height() == view.getHeight() && view.getHeight() > 0);
        }
        loginOut.performClick();
        next(frame, LoginActivity.class);
        // Logout must finish the frame and drop the chat connection; the relaunch then stops at
        // login because auto-login has ended.
        waitUntil(() -> frame.isFinishing() && !servers.chat.isReady(accountId));
        next(startMain(), LoginActivity.class);
    }

    // 服务器列表没取到时不记下新的次版本号，下次启动再取
    @Test
    public void secondaryVersionIsKeptUntilTheServerListIsLoaded() {
        String webUrl = servers.store.webUrl;
        // A path that does not exist makes the server-list request fail, yet startup still reaches
        // login.
        servers.store.webUrl = webUrl + "/gone";
        LoginActivity login = next(startMain(), LoginActivity.class);
        servers.store.webUrl = webUrl;
        // The local secondary version stays 1 after the failed load. After the URL is restored,
        // the next launch loads the list and records both the server's secondary version and the
        // web URL.
        assertEquals(1, SystemConfigModel.instance(login).getSecondaryVersionCode());
        login = next(startMain(), LoginActivity.class);
        assertEquals(servers.store.secondaryVersionCode, SystemConfigModel.instance(login).getSecondaryVersionCode());
        assertEquals(webUrl, WebsiteConfigModel.instance(login).getWebsiteConfig(LocalizationHelper.getRegionId()).getWebServerUrl());
    }

    /**
     * Casts the view to TextView, so an id that is missing or names another view type throws.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Only fills in the fields and clicks; callers wait for the result with next or dialog.
     */
    static void type(LoginActivity login, String username, String password) {
        ((TextView) login.findViewById(R.id.phoneText)).setText(username);
        ((TextView) login.findViewById(R.id.passwordText)).setText(password);
        login.findViewById(R.id.login).performClick();
    }

    static FrameActivity logIn(LoginActivity login, String username, String password) {
        type(login, username, password);
        return next(login, FrameActivity.class);
    }

    /** 等到标题为title的对话框显示 */
    static AlertDialog dialog(final String title) {
        // Polls until the newest dialog is a showing AlertDialog with exactly this title;
        // String.valueOf keeps a null title from throwing. A matching dialog covered by a newer
        // one never satisfies this.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && title.equals(String.valueOf(shadowOf(ShadowDialog.getLatestDialog()).getTitle())));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
