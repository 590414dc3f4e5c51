/*
 * Drives the app's screens under Robolectric for question-and-answer tests, with one chat client
 * shared by every account. login and switchTo first take the current account offline, then open a
 * fresh FrameActivity and return only once the server reports the new account ready. The static
 * frameController always points at the most recently opened front page, and localBalance reads
 * through it, so a login or switchTo has to come first. ask, selectSubject, returnPhoto, click and
 * pullDown simulate taps and activity results, then wait until the server Store and the local
 * database agree.
 */
package com.selmelia.wpchat.nbrrt.android.qa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.wpchat.nbrrt.android.AppTestSupport;
import com.selmelia.wpchat.nbrrt.android.BaseActivity;
import com.selmelia.wpchat.nbrrt.android.LoginActivity;
import com.selmelia.wpchat.nbrrt.android.R;
import com.selmelia.wpchat.nbrrt.android.activity.frame.FrameActivity;
import com.selmelia.wpchat.nbrrt.android.db.dy.QuestionDao;
import com.selmelia.wpchat.nbrrt.android.doodle.DoodleMainActivity;
import com.selmelia.wpchat.nbrrt.android.entity.LoginedUser;
import com.selmelia.wpchat.nbrrt.android.model.user.AccountModel;
import com.selmelia.wpchat.nbrrt.android.socket.MsgClient;
import com.selmelia.wpchat.nbrrt.android.view.dialog.MTwoStageDialog;
import com.selmelia.wpchat.standin.Store;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * 问答测试：一个进程里只有一个聊天客户端，学生和老师轮流上线。每个账号第一次从登录页登录，之后像断线重连那样
 * 以已登录的用户重开首页(首页连接聊天服务器)，替身把离线期间的推送在就绪后补发。
 */
public abstract class QaTestSupport extends AppTestSupport {

    /** 当前首页，可暂停/恢复 */
    protected static ActivityController<FrameActivity> frameController;

    /**
     * False until a test's first login. That first login goes through startMain and the Main
     * screen; later logins build LoginActivity directly.
     */
    private static boolean started;

    /**
     * Runs before every test so static state never carries over: external storage reads as
     * mounted, there is no front page, and the next login takes the Main route again.
     */
    @Before
    public void resetFrame() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        started = false;
        frameController = null;
    }

    /**
     * Returns the first Store account registered under that username.
     */
    protected static Store.Account account(String username) {
        return servers.store.accountsByName(username).get(0);
    }

    /** 替身里加一个学生，各测试用自己的学生，互不影响 */
    protected static Store.Account newStudent(String username, long balance) {
        // Locks the Store because server threads share it. The account count used for the phone
        // number and the insert both happen under this one lock.
        synchronized (servers.store) {
            // The phone number comes from the account count. With 12 accounts, for example, the
            // new one gets 13910000012, so each call yields a distinct number as long as no
            // accounts are removed. The password matches the one login types, and the student
            // joins the first key of units.
            Store.Account account = servers.store.addAccount(username, "139" + (10000000 + servers.store.accounts.size()), "123456", username, 1,
                    Store.ROLE_STUDENT, servers.store.units.keySet().iterator().next());
            account.balance = balance;
            return account;
        }
    }

    /** 登录页登录(第一次经Main取服务器列表)，等聊天连接登录 */
    protected static FrameActivity login(String username) {
        // Disconnects whoever is online and waits until the server notices, before the new account
        // logs in.
        goOffline();
        // Only the first login of a test needs the Main screen. It is reached through
        // next(startMain(), ...); later logins skip it.
        LoginActivity login = started ? Robolectric.buildActivity(LoginActivity.class).setup().get() : next(startMain(), LoginActivity.class);
        started = true;
        // 丢弃之前页面启动而测试没有跟进的页面(如提问时的拍照、涂鸦)
        shadowOf(login).clearNextStartedActivities();
        ((TextView) login.findViewById(R.id.phoneText)).setText(username);
        ((TextView) login.findViewById(R.id.passwordText)).setText("123456");
        // The click starts the front page asynchronously. The wait peeks without consuming, and
        // getNextStartedActivity then takes that intent to build FrameActivity.
        login.findViewById(R.id.login).performClick();
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        return openFrame(shadowOf(login).getNextStartedActivity());
    }

    /** 已登录过的用户重新上线 */
    protected static FrameActivity switchTo(LoginedUser user) {
        goOffline();
        BaseActivity.setLoginedUser(user);
        return openFrame(new Intent());
    }

    /** 当前用户下线，等替身也知道(之后给他的推送留到他再上线) */
    private static void goOffline() {
        // MsgClient is a single instance shared by every account, so closing it disconnects the
        // current user, whoever that is.
        MsgClient.getInstance().close();
        // Null on a test's first login, when nobody is online to wait for.
        if (frameController != null) {
            String accountId = frameController.get().getLoginedUser().getAccountId();
            waitUntil(() -> !servers.chat.isReady(accountId));
        }
    }

    private static FrameActivity openFrame(Intent intent) {
        // Replaces frameController. The previous front page's controller is simply dropped, not
        // paused or destroyed.
        frameController = Robolectric.buildActivity(FrameActivity.class, intent).setup();
        // The front page opens the chat connection. Returning only after the server marks the
        // account ready keeps later steps from racing the login.
        waitOnline(frameController.get().getLoginedUser().getAccountId());
        return frameController.get();
    }

    protected static long localBalance(String accountId) {
        // Reads the locally cached balance, which can lag behind the Store until the balance
        // pushes arrive.
        return AccountModel.instance(frameController.get()).getAccountByAccountId(accountId).getBalance();
    }

    /** 问一问：小学数学，问题、悬赏(万朋币)，可带一张拍照并涂鸦的图片；等替身收下、本地记下 */
    protected static Store.Question ask(FrameActivity frame, String text, int reward, boolean withPicture) throws Exception {
        // The subject must be chosen before the text and reward fields are filled.
        selectSubject(frame);
        ((TextView) frame.findViewById(R.id.questionEditText)).setText(text);
        ((TextView) frame.findViewById(R.id.rewardInput)).setText(String.valueOf(reward));
        // Picture flow: choose item 0 in the photo dialog, answer the capture, then run the doodle
        // screen the app starts for result and hand its result back to the front page.
        if (withPicture) {
            frame.findViewById(R.id.photoQuestionBtn).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            returnPhoto(frame);
            Intent doodleIntent = shadowOf(frame).getNextStartedActivityForResult().intent;
            DoodleMainActivity doodle = Robolectric.buildActivity(DoodleMainActivity.class, doodleIntent).setup().get();
            doodle.findViewById(R.id.rightBtn).performClick();
            shadowOf(frame).receiveResult(doodleIntent, shadowOf(doodle).getResultCode(), shadowOf(doodle).getResultIntent());
        }
        frame.findViewById(R.id.questionBtn).performClick();
        // A one-element array lets the lambda below store the matching question.
        final Store.Question[] asked = new Store.Question[1];
        waitUntil(() -> {
            synchronized (servers.store) {
                // Scans every Store question. It keeps the last one whose content equals text, in
                // the map's iteration order.
                for (Store.Question q : servers.store.questions.values()) {
                    asked[0] = text.equals(q.content) ? q : asked[0];
                }
            }
            // Done only when the server has the question and the local QuestionDao has stored it
            // for this account.
            return asked[0] != null && new QuestionDao().getQuestionById(asked[0].id, frame.getLoginedUser().getAccountId()) != null;
        });
        return asked[0];
    }

    /** 问一问tab里选年级和学科：小学数学 */
    protected static void selectSubject(FrameActivity frame) {
        // Opens tab 0. The subject click is repeated on every check of the condition until the
        // newest dialog is a showing MTwoStageDialog.
        frame.findViewById(R.id.tabbtn0).performClick();
        waitUntil(() -> {
            frame.findViewById(R.id.selectSubjectLayout).performClick();
            return ShadowDialog.getLatestDialog() instanceof MTwoStageDialog && ShadowDialog.getLatestDialog().isShowing();
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Picks row 0 of stage one, then row 1 of stage two.
        click((ListView) dialog.findViewById(R.id.stageOneListView), 0, 0);
        click((ListView) dialog.findViewById(R.id.stageTwoListView), 1, 0);
    }

    /** 拍照返回：往拍照要写的文件里放一张图 */
    protected static void returnPhoto(Activity activity) throws Exception {
        // Takes the pending capture intent. The app names the output file through EXTRA_OUTPUT,
        // and the test writes the photo there before reporting RESULT_OK.
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        File file = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        file.getParentFile().mkdirs();
        // 杂色图片，压缩后仍大于一个分包
        int[] pixels = new Random(7).ints(300 * 200).toArray();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(pixels, 300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result data is null, so only the file at the capture path carries the picture.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
    }

    /** 点列表第position行里id为childId的控件(0为整行) */
    protected static void click(ListView listView, int position, int childId) {
        // Builds a fresh row from the adapter instead of using a row on screen. Clicks reach
        // whatever listeners getView attached.
        View row = listView.getAdapter().getView(position, null, listView);
        (childId == 0 ? row : row.findViewById(childId)).performClick();
    }

    /** 在列表顶部下拉后松开 */
    protected static void pullDown(ListView listView) {
        // Down at y 10, move to y 900 ten milliseconds later, and up at y 900 after twenty: an
        // 890-pixel drag started near the top of the list.
        long now = SystemClock.uptimeMillis();
        listView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        listView.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 10, 900, 0));
        listView.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 10, 900, 0));
    }
}
