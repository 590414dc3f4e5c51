/*
 * Helpers for Robolectric tests that go from the launcher through login into the frame screen,
 * while a second user reaches the chat server directly through a WpcfClient. The app's work runs
 * off the test thread, so every step that waits for a new screen or a toast polls with waitUntil.
 * Shadow queues of started activities are consumed by each read, so an intent can be taken only
 * once and must be captured by the call that sees it. Accounts are read straight from
 * servers.store, which lets tests check what the app changed on the server side.
 */
package com.selmelia.wpchat.nbrrt.android.frame;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.base.wpcf.WpcfClient;
import com.selmelia.base.wpcf.WpcfClientHandler;
import com.selmelia.base.wpcf.util.UUIDUtils;
import com.selmelia.wpchat.nbrrt.android.AppTestSupport;
import com.selmelia.wpchat.nbrrt.android.LoginActivity;
import com.selmelia.wpchat.nbrrt.android.R;
import com.selmelia.wpchat.nbrrt.android.activity.frame.FrameActivity;
import com.selmelia.wpchat.standin.Store;

import net.quatenex.weixinserver.message.common.AbstractMessage;

import org.apache.mina.core.session.IoSession;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * 从启动页登录进入首页；另一台设备上的用户用WpcfClient直接连聊天替身
 */
public abstract class FrameTestSupport extends AppTestSupport {

    /** Logs in from the launcher; returns the frame's controller (set up). */
    static ActivityController<FrameActivity> login(String username) {
        // Every account is logged in with the same fixed password; only the phone field varies.
        LoginActivity login = next(startMain(), LoginActivity.class);
        ((TextView) login.findViewById(R.id.phoneText)).setText(username);
        ((TextView) login.findViewById(R.id.passwordText)).setText("123456");
        login.findViewById(R.id.login).performClick();
        // A one-element array lets the lambda keep the intent it polled, because
        // getNextStartedActivity removes it from the queue.
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(login).getNextStartedActivity()) != null);
        // setup() runs create, start and resume, so the returned controller holds a visible frame
        // built from the intent login started.
        return Robolectric.buildActivity(FrameActivity.class, started[0]).setup();
    }

    static Store.Account account(String username) {
        // Takes the first account with this name and throws if the store has none.
        return servers.store.accountsByName(username).get(0);
    }

    static WpcfClient connect(Store.Account account) throws Exception {
        // chatAddress is split as host:port, for example "localhost:9000" gives host "localhost"
        // and port 9000; an address without a colon fails on address[1].
        String[] address = servers.store.chatAddress.split(":");
        // The handler ignores everything the server pushes, so this client is only good for
        // sending.
        WpcfClient client = new WpcfClient("weixinserver", address[0], Integer.parseInt(address[1]), account.id, "", new WpcfClientHandler() {
            public void receivedMessage(IoSession session, String serverName, String messageId, int command, byte[] messageBody) {
            }

            public void messageResponsed(String serverName, String messageId, int command, byte[] messageBody) {
            }

            public void kickedOutByServer() {
            }
        }, 30, 20);
        // The server checks the account's stored password as the token.
        client.setToken(account.password);
        // The test fails here when the connection is refused.
        assertTrue(client.connect());
        return client;
    }

    static void send(WpcfClient client, AbstractMessage message) throws InterruptedException {
        // Each message gets a fresh id, and await blocks until the send completes so callers can
        // assert on the result right after.
        client.sendMessage(UUIDUtils.createId(), message.getCommand(), message.getBytes()).await();
    }

    /** Waits until the given text is toasted. */
    static void waitToast(String text) {
        // Only the latest toast is compared, so a matching toast replaced by a later one is
        // missed.
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Clicks row position of a list built from BaseListAdapter. */
    static void clickRow(Activity activity, int listId, int position) {
        ListView list = activity.findViewById(listId);
        // The row is built fresh with no convert view, so the click reaches the listener the
        // adapter binds to that position's btn.
        list.getAdapter().getView(position, null, list).findViewById(R.id.btn).performClick();
    }

    /** Right text (t2) of a row. */
    static String rowText(Activity activity, int listId, int position) {
        ListView list = activity.findViewById(listId);
        // Same fresh row as clickRow; t2 holds the value shown on the right.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.t2)).getText().toString();
    }

    /** Brings up the screen from started for a result. */
    static <T extends Activity> T startedForResult(Activity from, Class<T> expected) {
        // The new screen is built from the exact intent the caller asked for, so its extras
        // arrive.
        return Robolectric.buildActivity(expected, requested(from).intent).setup().get();
    }

    static ShadowActivity.IntentForResult requested(Activity from) {
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // Polls because the request is made asynchronously; the read consumes it.
        waitUntil(() -> (started[0] = shadowOf(from).getNextStartedActivityForResult()) != null);
        return started[0];
    }

    /** Hands the result of the finished screen back to the one that started it. */
    static void returnResult(Activity to, Activity finished) {
        // Waiting for finish makes the result code and intent final before they are handed over;
        // receiveResult matches the request by the finished screen's own intent.
        waitUntil(finished::isFinishing);
        shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }
}
