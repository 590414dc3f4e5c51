/*
 * End-to-end question sessions between a student and a teacher who share one chat client. Each
 * test creates its own student with a starting balance, asks through the UI, then switches
 * accounts to grab, chat, end, rate, give up, re-ask, resend or cancel. Assertions compare Store
 * fields (balances, question state, session isEnd and starLevel) with the local DAOs of the
 * account that is online, usually after waiting for pushes to arrive. The private helpers grab,
 * openChat, sendText, messages, message and has are shared by all the tests; the message lookups
 * read MsgDetailDyDao rows stored for the given account.
 */
package com.selmelia.wpchat.nbrrt.android.qa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.wpchat.nbrrt.android.R;
import com.selmelia.wpchat.nbrrt.android.activity.UserDetailActivity;
import com.selmelia.wpchat.nbrrt.android.activity.dy.DyChatActivity;
import com.selmelia.wpchat.nbrrt.android.activity.dy.QuestionDetailActivity;
import com.selmelia.wpchat.nbrrt.android.activity.frame.FrameActivity;
import com.selmelia.wpchat.nbrrt.android.common.Constants;
import com.selmelia.wpchat.nbrrt.android.common.SysTipConstants;
import com.selmelia.wpchat.nbrrt.android.db.dy.MsgDetailDyDao;
import com.selmelia.wpchat.nbrrt.android.db.dy.MsgListDyDao;
import com.selmelia.wpchat.nbrrt.android.entity.LoginedUser;
import com.selmelia.wpchat.nbrrt.android.entity.dy.MsgDetailDy;
import com.selmelia.wpchat.nbrrt.android.model.user.AccountModel;
import com.selmelia.wpchat.nbrrt.android.socket.MsgClient;
import com.selmelia.wpchat.nbrrt.android.util.FileUtils;
import com.selmelia.wpchat.standin.Store;

import java.io.FileOutputStream;
import java.util.Date;
import java.util.List;

import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.wpdy.WpdyFromClientMsgMessage;
import net.quatenex.weixinserver.message.wpdy2.FromStudentEndSessionMessage;
import net.quatenex.weixinserver.message.wpdy2.FromTeacherDealQuestionMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class SessionTest extends QaTestSupport {

    @Test
    public void askGrabChatWithTextPictureVoiceThenEndAndRate() throws Exception {
        // Starts the student at 5000. The reward of 5 is charged as 500, so the student ends at
        // 4500.
        Store.Account student = newStudent("xiaoming", 5000);
        Store.Account teacher = account("zhangls");
        LoginedUser studentUser = login("xiaoming").getLoginedUser();
        // Asks with a photo that goes through the doodle screen, so the question itself takes two
        // chat rows.
        Store.Question question = ask(frameController.get(), "这道几何题怎么做？", 5, true);

        // Logging in as the teacher takes the student offline, so every push to the student waits
        // for the switch back.
        login("zhangls");
        Store.Session session = grab(frameController.get(), question);
        DyChatActivity chat = openChat(frameController.get(), false, session.id);
        sendText(chat, "内角和是180度");
        // Opens the tool grid and picks position 1. That starts a capture for result, which
        // returnPhoto then fulfils.
        chat.findViewById(R.id.sendBtn3).performClick();
        GridView tools = chat.findViewById(R.id.weixinToolGridView);
        tools.performItemClick(tools, 1, 1);
        returnPhoto(chat);
        // 按住说话：录音文件由测试写入
        chat.findViewById(R.id.sendBtn1).performClick();
        View voiceBtn = chat.findViewById(R.id.voiceBtn);
        // ACTION_DOWN starts recording. The recorder's private fileId is read by reflection so the
        // test can write the voice file the app will send.
        voiceBtn.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        String voiceId = ReflectionHelpers.getField(ReflectionHelpers.getField(chat, "mediaRecorderModel"), "fileId");
        try (FileOutputStream out = new FileOutputStream(Constants.VOICE_PATH + voiceId + ".amr")) {
            out.write("amr".getBytes());
        }
        // The extra 100 ms makes the press last longer than RECORD_MIN_TIME.
        Thread.sleep(Constants.RECORD_MIN_TIME + 100);
        voiceBtn.dispatchTouchEvent(MotionEvent.obtain(0, 700, MotionEvent.ACTION_UP, 5, 5, 0));
        // Waits for three outgoing messages marked sent: the text, the picture and the voice.
        waitUntil(() -> messages(session.id, teacher.id).stream().filter(m -> m.isOut() && m.isSent()).count() == 3);
        // Keeps the teacher's copy of the image bytes to compare with what the student downloads.
        byte[] sentImage = FileUtils.getDrawableBytes(message(session.id, teacher.id, MsgType.IMAGE).getContent());

        switchTo(studentUser);
        // Waits until all three teacher messages are in the student's local database.
        waitUntil(() -> messages(session.id, student.id).stream().filter(m -> teacher.id.equals(m.getFromAccountId())).count() == 3);
        chat = openChat(frameController.get(), true, session.id);
        assertEquals("内角和是180度", message(session.id, student.id, MsgType.TEXT).getContent());
        assertArrayEquals("amr".getBytes(), FileUtils.getVoiceBytes(message(session.id, student.id, MsgType.VOICE).getContent()));
        // 点收到的图片取大图(问题的文字和图片占前两行)
        List<MsgDetailDy> received = messages(session.id, student.id);
        MsgDetailDy image = received.stream().filter(m -> m.getMsgType() == MsgType.IMAGE.getValue()).findFirst().get();
        // Adds two to the message index to get the list row, so an image at index 1 of received
        // sits in row 3. r1 is the tappable bubble.
        click((ListView) chat.findViewById(R.id.listView), 2 + received.indexOf(image), R.id.r1);
        // Tapping the thumbnail fetches the full image. The wait ends once the drawable file
        // exists, and its bytes must match the teacher's copy.
        waitUntil(() -> FileUtils.isDrawableExists(image.getContent()));
        assertArrayEquals(sentImage, FileUtils.getDrawableBytes(image.getContent()));
        sendText(chat, "明白了，谢谢");

        Button rightBtn = chat.findViewById(R.id.rightBtn);
        // The student's right button reads "complete" while the session is open. Clicking it ends
        // the session and pays the teacher.
        assertEquals("完成答疑", rightBtn.getText().toString());
        rightBtn.performClick();
        // Waits until the server has isEnd 1 and the button has turned into the rating button.
        waitUntil(() -> session.isEnd == 1 && "评价".equals(rightBtn.getText().toString()));
        assertEquals(10500, teacher.balance);
        // The first click opens rating, star4 picks four stars, and the second click submits.
        rightBtn.performClick();
        chat.findViewById(R.id.star4).performClick();
        rightBtn.performClick();
        waitUntil(() -> session.starLevel == 4 && "个人信息".equals(rightBtn.getText().toString()));
        // 5000 minus the 500 reward leaves 4500, both in the Store and locally.
        assertEquals(4500, student.balance);
        assertEquals(4500, localBalance(student.id));

        // 老师重新登录：登录取得的余额不含离线期间的入账推送，推送送达后与替身一致
        login("zhangls");
        // The teacher must receive the student's last text, the payment tip for reward 5 and the
        // four-star tip.
        waitUntil(() -> has(session.id, teacher.id, "明白了，谢谢") && has(session.id, teacher.id, " 您好，谢谢您的解答。您获得5.0万朋币。")
                && has(session.id, teacher.id, "您好！本次答疑获得4颗星。"));
        assertEquals(10500, localBalance(teacher.id));
        // The local star level must equal the Store's after the rating push.
        assertEquals(teacher.starLevel, AccountModel.instance(frameController.get()).getAccountByAccountId(teacher.id).getStarLevel());
    }

    @Test
    public void teacherGivesUpAndStudentAsksAgain() throws Exception {
        Store.Account student = newStudent("xiaohong", 5000);
        LoginedUser studentUser = login("xiaohong").getLoginedUser();
        // The balance before asking. Giving up must restore it, and re-asking takes the reward
        // from it once more.
        long before = student.balance;
        Store.Question question = ask(frameController.get(), "老师会放弃的题", 3, false);

        // Logging in as the teacher also returns the LoginedUser that later switchTo calls reuse.
        LoginedUser teacherUser = login("lils").getLoginedUser();
        Store.Session session = grab(frameController.get(), question);
        // 学生先收到会话(推送由多个线程并行处理，放弃的推送不能先于建立会话的推送)
        switchTo(studentUser);
        waitUntil(() -> new MsgListDyDao().getMsgListDyBySessionId(session.id, student.id) != null);
        switchTo(teacherUser);
        DyChatActivity teacherChat = openChat(frameController.get(), false, session.id);
        ((Button) teacherChat.findViewById(R.id.rightBtn)).performClick();
        // Confirms the give-up dialog with its positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the server's isEnd 3 and for the teacher's right button to be hidden.
        waitUntil(() -> session.isEnd == 3 && teacherChat.findViewById(R.id.rightBtn).getVisibility() != View.VISIBLE);
        assertEquals(12, question.state);
        // Giving up leaves the student's Store balance unchanged.
        assertEquals(before, student.balance);

        switchTo(studentUser);
        // The student's local list row must reach state 3 while the local balance still equals
        // before.
        waitUntil(() -> new MsgListDyDao().getMsgListDyBySessionId(session.id, student.id).getState() == 3 && localBalance(student.id) == before);
        DyChatActivity studentChat = openChat(frameController.get(), true, session.id);
        Button rightBtn = studentChat.findViewById(R.id.rightBtn);
        // After a give-up the student's right button offers to ask again.
        assertEquals("重新提问", rightBtn.getText().toString());
        rightBtn.performClick();
        // Re-asking charges the reward again: a reward of 3 becomes 300, both locally and in the
        // Store.
        waitUntil(() -> question.state == 0 && localBalance(student.id) == before - 300);
        assertEquals(before - 300, student.balance);
        assertEquals(20, new MsgListDyDao().getMsgListDyBySessionId(session.id, student.id).getState());
    }

    @Test
    public void teacherIsPaidWhenHisChatComesBack() throws Exception {
        Store.Account student = newStudent("xiaohua", 5000);
        login("xiaohua");
        Store.Question question = ask(frameController.get(), "断线时结束的题", 2, false);
        Store.Account teacher = account("lils");
        login("lils");
        Store.Session session = grab(frameController.get(), question);

        // 老师断网，聊天断开，首页还开着；这时学生结束会话
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saves the active network info so it can be restored later.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, reconnect leaves the chat disconnected. The wait confirms the
        // server sees the teacher offline while the front page stays open.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MsgClient.getInstance().reconnect();
        waitUntil(() -> !servers.chat.isReady(teacher.id));
        FromStudentEndSessionMessage end = new FromStudentEndSessionMessage(session.id, teacher.id);
        // Feeds the student's end message straight into the server chat handler, with a null
        // connection. The assert right after shows it took effect before the call returned.
        servers.chat.receivedMessage(null, student.id, "end", end.getCommand(), end.getBytes());
        assertEquals(1, session.isEnd);

        // 网络恢复，聊天重连后收到留下的推送
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // notifyNetworkEnabled lets the client reconnect. The held push carries the payment for
        // reward 2, after which the local balance must equal the Store's.
        MsgClient.getInstance().notifyNetworkEnabled();
        waitUntil(() -> has(session.id, teacher.id, " 您好，谢谢您的解答。您获得2.0万朋币。") && localBalance(teacher.id) == teacher.balance);
    }

    @Test
    public void studentResendsThenCancelsQuestion() throws Exception {
        Store.Account student = newStudent("xiaogang", 5000);
        FrameActivity frame = login("xiaogang");
        long before = student.balance;
        Store.Question question = ask(frame, "问了又不想问了", 2, false);
        // Keeps the first creation time to show that resending moves it later.
        Date asked = question.creationTime;
        ListView askList = frame.findViewById(R.id.askSessionListView);

        // Row 0 of the asked list is this question, the only one this new student has.
        click(askList, 0, R.id.itemBgLayout);
        QuestionDetailActivity detail = next(frame, QuestionDetailActivity.class);
        assertEquals(question.content, ((TextView) detail.findViewById(R.id.questionTitle)).getText().toString());
        detail.findViewById(R.id.reSendBtn).performClick();
        waitUntil(() -> "问题已重新发送，请耐心等待".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(question.creationTime.after(asked));

        // Long-presses the same row. Menu item 0 cancels the question.
        askList.getAdapter().getView(0, null, askList).findViewById(R.id.itemBgLayout).performLongClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(menu).clickOnItem(0);
        // Waits for question state 10 on the server and an empty asked list.
        waitUntil(() -> question.state == 10 && askList.getAdapter().getCount() == 0);
        assertEquals(before, student.balance);
        // Cancelling refunds the reward both in the Store and locally.
        assertEquals(before, localBalance(student.id));
    }

    @Test
    public void sessionLoadedOnLoginIsForceEndedAfterADay() {
        Store.Account student = newStudent("xiaoli", 0);
        Store.Session session;
        // The question and session are created directly in the Store before login, so the session
        // arrives with the login's load rather than by push.
        synchronized (servers.store) {
            Store.Question question = servers.store.addQuestion(student.id, servers.store.questionTypes.get(5).id, "昨天的题", 0, 1, null, null, null);
            session = servers.store.addSession(question, account("chenzr").id);
        }
        FrameActivity frame = login("xiaoli");
        ListView askList = frame.findViewById(R.id.askSessionListView);
        // Waits until the single row shows the answerer's name from the Store.
        waitUntil(() -> askList.getAdapter().getCount() == 1
                && "回答者：陈主任".equals(((TextView) askList.getAdapter().getView(0, null, askList).findViewById(R.id.name)).getText().toString()));
        // The freshly loaded row has state 0.
        assertEquals(0, new MsgListDyDao().getMsgListDyBySessionId(session.id, student.id).getState());

        // 本地没有的会话被强制结束时从服务器取来，对方是答疑老师
        new MsgListDyDao().removeMsgListDy(session.id, student.id);
        synchronized (servers.store) {
            // 2 * 24 * 3600 * 1000 = 172,800,000 ms, which moves the start two days back.
            session.startTime = new Date(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
        }
        // The row reappears with state 2 together with the force-end tip.
        waitUntil(() -> new MsgListDyDao().getMsgListDyBySessionId(session.id, student.id) != null
                && new MsgListDyDao().getMsgListDyBySessionId(session.id, student.id).getState() == 2
                && has(session.id, student.id, SysTipConstants.FORCEAND_TIP));
        // The toId fetched from the server is the teacher's account, not the student's.
        assertEquals(session.toAccountId, new MsgListDyDao().getMsgListDyBySessionId(session.id, student.id).getToId());
    }

    // 学生在线时老师抢答并发来消息，本地还没有老师的账号：点老师的头像打开老师的资料
    @Test
    public void studentTapsTheAvatarOfATeacherNotYetStoredLocally() throws Exception {
        Store.Account student = newStudent("xiaoqiang", 5000);
        Store.Account teacher = account("zhangls");
        login("xiaoqiang");
        Store.Question question = ask(frameController.get(), "老师的头像点得开吗", 2, false);
        // Acts as the teacher without logging in: the deal message goes to the server chat handler
        // under the teacher's id.
        FromTeacherDealQuestionMessage deal = new FromTeacherDealQuestionMessage(question.id);
        servers.chat.receivedMessage(null, teacher.id, "deal", deal.getCommand(), deal.getBytes());
        Store.Session session = servers.store.sessions.values().stream().filter(s -> s.questionId.equals(question.id)).findFirst().get();
        // A text message addressed to the student in that session, with UTF-8 content.
        WpdyFromClientMsgMessage text = new WpdyFromClientMsgMessage(session.id, ToType.USER.getValue(), student.id, MsgType.TEXT.getValue(),
                "先看题目".getBytes("utf-8"), "", 0);
        servers.chat.receivedMessage(null, teacher.id, "text", text.getCommand(), text.getBytes());
        // Waits for the student's local copy of that text.
        waitUntil(() -> has(session.id, student.id, "先看题目"));

        DyChatActivity chat = openChat(frameController.get(), true, session.id);
        List<MsgDetailDy> received = messages(session.id, student.id);
        MsgDetailDy fromTeacher = received.stream().filter(m -> teacher.id.equals(m.getFromAccountId())).findFirst().get();
        // The question has no picture, so only its text row comes before the messages: offset 1,
        // compared with 2 in the picture test.
        click((ListView) chat.findViewById(R.id.listView), 1 + received.indexOf(fromTeacher), R.id.iconBtn);
        // The avatar tap must start UserDetailActivity carrying the teacher's accountId.
        Intent detail = shadowOf(chat).getNextStartedActivity();
        assertEquals(UserDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(teacher.id, detail.getStringExtra("accountId"));
    }

    /** 抢答tab下拉，抢这个问题；等本地有了会话 */
    private static Store.Session grab(FrameActivity frame, Store.Question question) {
        // Opens tab 1 and pulls down to refresh the question list.
        frame.findViewById(R.id.tabbtn1).performClick();
        ListView listView = frame.findViewById(R.id.questionListView);
        pullDown(listView);
        final int[] position = new int[1];
        waitUntil(() -> {
            // Checks adapter positions 1 to count minus 2, never the first or last. When the
            // lambda returns true, position[0] holds the matching row.
            for (position[0] = 1; position[0] < listView.getAdapter().getCount() - 1; position[0]++) {
                View row = listView.getAdapter().getView(position[0], null, listView);
                if (question.content.equals(((TextView) row.findViewById(R.id.questionTitle)).getText().toString())) {
                    return true;
                }
            }
            return false;
        });
        // Taps that row's questionBtn to grab the question.
        click(listView, position[0], R.id.questionBtn);
        // Waits for question state 11 on the server before looking up its session.
        waitUntil(() -> question.state == 11);
        // Finds the session created for this question. get() throws if none exists.
        Store.Session session = servers.store.sessions.values().stream().filter(s -> s.questionId.equals(question.id)).findFirst().get();
        // Also waits for the local list row of the account doing the grab.
        waitUntil(() -> new MsgListDyDao().getMsgListDyBySessionId(session.id, frame.getLoginedUser().getAccountId()) != null);
        return session;
    }

    /** 答疑tab“我问的”或“我答的”里点会话那一行 */
    private static DyChatActivity openChat(FrameActivity frame, boolean asked, String sessionId) {
        // Opens tab 2, then the asked or answered sub-list.
        frame.findViewById(R.id.tabbtn2).performClick();
        frame.findViewById(asked ? R.id.askBtn : R.id.answerBtn).performClick();
        ListView listView = frame.findViewById(asked ? R.id.askSessionListView : R.id.answerSessionListView);
        final Intent[] started = new Intent[1];
        waitUntil(() -> {
            // Clicks rows in order. getNextStartedActivity consumes each intent, so intents for
            // other sessions are discarded and the loop stops at the first matching SESSION_ID.
            // The scan repeats until the row appears.
            for (int i = 0; i < listView.getAdapter().getCount() && started[0] == null; i++) {
                click(listView, i, R.id.itemBgLayout);
                Intent intent = shadowOf(frame).getNextStartedActivity();
                started[0] = intent != null && sessionId.equals(intent.getStringExtra(DyChatActivity.SESSION_ID)) ? intent : null;
            }
            return started[0] != null;
        });
        // Builds the chat screen from the captured intent.
        return Robolectric.buildActivity(DyChatActivity.class, started[0]).setup().get();
    }

    private static void sendText(DyChatActivity chat, String text) {
        ((TextView) chat.findViewById(R.id.r2).findViewById(R.id.content)).setText(text);
        chat.findViewById(R.id.sendBtn).performClick();
    }

    /**
     * All locally stored messages of the session as seen by accountId.
     */
    private static List<MsgDetailDy> messages(String sessionId, String accountId) {
        return new MsgDetailDyDao().getMsgDetailDyListBySessionId(sessionId, accountId);
    }

    /** 对方发来的这种消息(系统提示不算) */
    private static MsgDetailDy message(String sessionId, String accountId, MsgType type) {
        // findFirst().get() throws NoSuchElementException when no matching message exists.
        return messages(sessionId, accountId).stream().filter(m -> m.getMsgType() == type.getValue() && !m.getFromAccountId().startsWith("0000"))
                .findFirst().get();
    }

    private static boolean has(String sessionId, String accountId, String content) {
        // Compares whole message content for exact equality.
        return messages(sessionId, accountId).stream().anyMatch(m -> content.equals(m.getContent()));
    }
}
