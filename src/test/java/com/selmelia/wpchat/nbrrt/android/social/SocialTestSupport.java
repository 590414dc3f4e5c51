/*
 * Shared base for social tests in which several seeded accounts log in one after another on the
 * same device. Before each test the servers are restarted on the port taken from the app's
 * upgrade-check URL, so friendships, requests and groups never carry over, and external storage is
 * reported as mounted. login goes through the launch screen once per test and later reopens the
 * login page directly after closing the chat client. The list helpers turn adapter rows into
 * '|'-joined text, which tests match by substring to find, click and follow rows.
 */
package com.selmelia.wpchat.nbrrt.android.social;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.wpchat.nbrrt.android.AppTestSupport;
import com.selmelia.wpchat.nbrrt.android.LoginActivity;
import com.selmelia.wpchat.nbrrt.android.R;
import com.selmelia.wpchat.nbrrt.android.activity.address.AddressActivity;
import com.selmelia.wpchat.nbrrt.android.activity.frame.FrameActivity;
import com.selmelia.wpchat.nbrrt.android.helper.ApplicationConfigHelper;
import com.selmelia.wpchat.nbrrt.android.socket.MsgClient;
import com.selmelia.wpchat.standin.StandInServers;
import com.selmelia.wpchat.standin.Store;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * 社交功能测试的公共部分：同一台设备上先后登录几个账号(先注销再登录，聊天连接随之关闭和重连)
 */
public abstract class SocialTestSupport extends AppTestSupport {
    /** 种子数据：A张老师、B赵小红、C李老师 */
    static final String PHONE_A = "13800000001", PHONE_B = "13800000004", PHONE_C = "13800000002";

    /**
     * Cleared in reset, so the first login of each test passes through the launch screen and later
     * logins in that test take the shortcut.
     */
    private static boolean started;

    /** 每个测试用新的替身(测试间不共享好友、请求、群组)；设备有SD卡 */
    @Before
    public void reset() throws Exception {
        // The old servers are stopped first because the new ones use the same port.
        servers.stop();
        // The port comes from the app's configured URL, so the app's requests reach these servers.
        servers = StandInServers.start(new URL(ApplicationConfigHelper.getUpGradeCheckUrl()).getPort(), 0);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        started = false;
    }

    static Store.Account account(String phone) {
        // Looks the account up in the current store, so the ids match the servers started for this
        // test.
        return servers.store.accountByPhone(phone);
    }

    /** 第一次从启动页进入登录页，之后(换账号时)先关闭聊天连接再直接打开登录页；等到聊天客户端登录 */
    static FrameActivity login(String phone) {
        LoginActivity login;
        if (started) {
            // Closing the chat client lets the next account open its own connection.
            MsgClient.getInstance().close();
            login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        } else {
            login = next(startMain(), LoginActivity.class);
            started = true;
        }
        // 丢弃之前页面启动而测试没有跟进的页面
        shadowOf(login).clearNextStartedActivities();
        ((EditText) login.findViewById(R.id.phoneText)).setText(phone);
        ((EditText) login.findViewById(R.id.passwordText)).setText("123456");
        // Every seeded account is expected to accept the same password.
        login.findViewById(R.id.login).performClick();
        FrameActivity frame = next(login, FrameActivity.class);
        // Returns only once the chat client is online for the account that just logged in.
        waitOnline(frame.getLoginedUser().getAccountId());
        return frame;
    }

    /** 列表中各行的文字(每行的全部TextView拼接) */
    static List<String> rows(ListView listView) {
        List<String> rows = new ArrayList<String>();
        // A missing adapter gives an empty list. The count is read again on each pass, so a list
        // that changes while it is read does not overrun.
        for (int i = 0; listView.getAdapter() != null && i < listView.getAdapter().getCount(); i++) {
            StringBuilder sb = new StringBuilder();
            // getView with no recycled view builds a fresh row from the adapter's current data,
            // independent of what is on screen.
            collectText(listView.getAdapter().getView(i, null, listView), sb);
            rows.add(sb.toString());
        }
        return rows;
    }

    private static void collectText(View view, StringBuilder sb) {
        // Only visible, non-empty TextViews count, each followed by '|'. A row showing a name and
        // a message therefore gives "name|message|", and hidden labels are skipped.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0) {
            sb.append(((TextView) view).getText()).append('|');
        }
        // Children are visited depth-first in child order, which fixes the order of the labels
        // within a row.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    /** 文字含text的第一行，没有时为-1 */
    static int indexOf(ListView listView, String text) {
        // Matches by substring, and the first matching row wins.
        List<String> rows = rows(listView);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /** 点列表第i行(行内的R.id.btn，没有时点整行) */
    static void clickRow(Activity activity, int listId, int i) {
        ListView listView = activity.findViewById(listId);
        View row = listView.getAdapter().getView(i, null, listView);
        View btn = row.findViewById(R.id.btn);
        (btn == null ? row : btn).performClick();
        // Runs pending main-looper work so that anything the click posted, such as starting an
        // activity, is done before the caller calls next.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 等到列表有含text的行，点它，跟进打开的页面 */
    static <T extends Activity> T open(Activity from, int listId, String text, Class<T> expected) {
        ListView listView = from.findViewById(listId);
        // Waiting first lets rows that load in the background appear before the row is looked up
        // and clicked.
        waitUntil(() -> indexOf(listView, text) >= 0);
        clickRow(from, listId, indexOf(listView, text));
        return next(from, expected);
    }

    /** 最近弹出的输入框对话框：填入文字后点确定 */
    static void answerDialog(String text) {
        // Requires that the latest dialog is an AlertDialog with a verityMessage field.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.verityMessage)).setText(text);
        // Pressing the positive button submits the text that was just entered.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** 从"我的"页的通讯录行打开通讯录 */
    static AddressActivity openAddress(FrameActivity frame) {
        // The address book is the second row, at index 1, of the first list on the profile page.
        clickRow(frame, R.id.profileListView1, 1);
        return next(frame, AddressActivity.class);
    }

}
