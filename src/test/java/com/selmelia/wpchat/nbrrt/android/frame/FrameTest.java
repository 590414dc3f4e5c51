package com.selmelia.wpchat.nbrrt.android.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dazzle.bigappleui.view.NumRadioButton;
import com.selmelia.wpchat.nbrrt.android.LoginActivity;
import com.selmelia.wpchat.nbrrt.android.R;
import com.selmelia.wpchat.nbrrt.android.activity.frame.FrameActivity;
import com.selmelia.wpchat.nbrrt.android.helper.LocalizationHelper;
import com.selmelia.wpchat.nbrrt.android.model.user.LoginUserModel;
import com.selmelia.wpchat.standin.Store;

import java.nio.charset.StandardCharsets;
import java.util.stream.IntStream;

import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.FromClientMsgMessage;
import net.quatenex.weixinserver.message.wpdy2.FromTeacherDealQuestionMessage;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import com.selmelia.base.wpcf.WpcfClient;

public class FrameTest extends FrameTestSupport {

    /**
     * TABS and FRAMES are parallel arrays: index i pairs tab button i with the frame it shows, and
     * assertShows relies on that pairing.
     */
    private static final int[] TABS = { R.id.tabbtn0, R.id.tabbtn1, R.id.tabbtn2, R.id.tabbtn3, R.id.tabbtn4 };
    private static final int[] FRAMES = { R.id.frame_wzy, R.id.frame_qd, R.id.frame_dy, R.id.frame_lt, R.id.frame_wd };

    @Test
    public void loggedInUserSeesFiveTabsAndIsOnlineOnTheChatServer() {
        ActivityController<FrameActivity> controller = login("zhangls");
        FrameActivity frame = controller.get();
        String accountId = frame.getLoginedUser().getAccountId();
        waitOnline(accountId);
        assertEquals(account("zhangls").id, accountId);
        // Going from 4 down to 0 makes every click a real change, since resetAppState leaves the
        // frame on tab 0.
        for (int tab = 4; tab >= 0; tab--) {
            frame.findViewById(TABS[tab]).performClick();
            assertShows(frame, tab);
        }
        // 其它页面设置的gotoTab在回到首页时生效
        FrameActivity.gotoTab = FrameActivity.TAB_3;
        // A pause followed by a resume is enough for the frame to pick up the gotoTab set while
        // away.
        controller.pause().resume();
        assertShows(frame, 3);
    }

    @Test
    public void messageIsNotifiedOnlyWhileAwayAndItsNoticeOpensTheChatTab() throws Exception {
        ActivityController<FrameActivity> controller = login("zhangls");
        FrameActivity frame = controller.get();
        waitOnline(account("zhangls").id);
        WpcfClient other = connect(account("lils"));
        NotificationManager manager = (NotificationManager) frame.getSystemService(Context.NOTIFICATION_SERVICE);

        // The first message arrives while the frame is in the foreground: the tab 3 badge counts
        // it, but no notification is posted.
        send(other, new FromClientMsgMessage(ToType.USER, account("zhangls").id, MsgType.TEXT, "在吗".getBytes(StandardCharsets.UTF_8), "", 0));
        waitUntil(() -> badge(frame, 3) == 1);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        // 陌生人的第一条消息：会话列表显示发送者的名字
        ListView conversations = frame.findViewById(R.id.chatHuiHuaListView);
        // Scans every row of the conversation list for the name in its t1 text view, since the
        // row's position is not fixed.
        waitUntil(() -> IntStream.range(0, conversations.getAdapter().getCount()).anyMatch(i -> "李老师".equals(
                ((TextView) conversations.getAdapter().getView(i, null, conversations).findViewById(R.id.t1)).getText().toString())));

        // userLeaving, pause and stop put the app in the background, which the frame records in
        // runInBackground. Only after that does a message post a notification, and the badge rises
        // to 2.
        controller.userLeaving().pause().stop();
        assertTrue(FrameActivity.runInBackground);
        send(other, new FromClientMsgMessage(ToType.USER, account("zhangls").id, MsgType.TEXT, "明天见".getBytes(StandardCharsets.UTF_8), "", 0));
        waitUntil(() -> shadowOf(manager).getAllNotifications().size() == 1 && badge(frame, 3) == 2);
        other.dispose();

        Notification notice = shadowOf(manager).getAllNotifications().get(0);
        Intent intent = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(FrameActivity.class.getName(), intent.getComponent().getClassName());
        // Delivering the notification's intent and resuming the frame clears runInBackground and
        // shows the chat tab.
        controller.newIntent(intent).restart().resume();
        assertFalse(FrameActivity.runInBackground);
        assertShows(frame, 3);
    }

    @Test
    public void secondLoginOfTheSameAccountKicksThisOneBackToLogin() throws Exception {
        FrameActivity frame = login("zhangls").get();
        waitOnline(account("zhangls").id);
        // A raw client logging in as the same account makes the server drop the app's connection,
        // and the frame then starts LoginActivity.
        WpcfClient elsewhere = connect(account("zhangls"));
        LoginActivity login = next(frame, LoginActivity.class);
        elsewhere.dispose();
        waitUntil(() -> frame.isFinishing());
        // After being kicked, the stored last login user for this region must no longer be marked
        // for auto login.
        assertFalse(LoginUserModel.instance(login).getLastLoginUser(LocalizationHelper.getRegionId()).isAutoLogin());
    }

    @Test
    public void sessionCreatedForTheStudentsQuestionShowsInTheSessionTab() throws Exception {
        FrameActivity frame = login("zhaoxh").get();
        waitOnline(account("zhaoxh").id);
        // The question is put straight into the store, so the student's session list stays empty
        // until a teacher acts on it.
        Store.Question question = servers.store.addQuestion(account("zhaoxh").id, "", "1+1=?", 0, 1, null, null, null);
        ListView sessions = frame.findViewById(R.id.askSessionListView);
        assertEquals(0, sessions.getAdapter().getCount());

        WpcfClient teacher = connect(account("zhangls"));
        // Only after the teacher takes the question with FromTeacherDealQuestionMessage should one
        // session appear in the student's list.
        send(teacher, new FromTeacherDealQuestionMessage(question.id));
        waitUntil(() -> sessions.getAdapter().getCount() == 1);
        teacher.dispose();
    }

    private static void assertShows(FrameActivity frame, int tab) {
        assertTrue(((RadioButton) frame.findViewById(TABS[tab])).isChecked());
        for (int i = 0; i < FRAMES.length; i++) {
            // The frame of the selected tab must be the only visible one; every other frame must
            // be hidden.
            assertEquals(i == tab, frame.findViewById(FRAMES[i]).getVisibility() == View.VISIBLE);
        }
    }

    /** 未读数角标(NumRadioButton没有取数的方法) */
    private static int badge(FrameActivity frame, int tab) throws Exception {
        // Reflection reads the private int field num; if that field were renamed, this would throw
        // NoSuchFieldException.
        java.lang.reflect.Field num = NumRadioButton.class.getDeclaredField("num");
        num.setAccessible(true);
        return num.getInt(frame.findViewById(TABS[tab]));
    }
}
