/*
 * Runs each button of the debug screen against the servers and checks what it changed in the
 * store. The buttons use fixed question and session ids, so the test creates a question and later
 * a session and moves each to the fixed id before the task that needs it. Tasks run with a
 * progress dialog, and run waits for it to close before the next step, so the store is read only
 * after each task finishes.
 */
package com.selmelia.wpchat.nbrrt.android.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Button;
import android.widget.LinearLayout;

import com.selmelia.wpchat.nbrrt.android.R;
import com.selmelia.wpchat.nbrrt.android.activity.TestActivity;
import com.selmelia.wpchat.nbrrt.android.db.dy.QuestionTempDao;
import com.selmelia.wpchat.nbrrt.android.entity.dy.Question;
import com.selmelia.wpchat.nbrrt.android.pay.PayActivity;
import com.selmelia.wpchat.standin.Store;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class DebugScreenTest extends MediaTestSupport {

    /** 调试页按钮里写死的问题id和会话id */
    private static final String QUESTION_ID = "402880e7429913d30142991848480003";
    private static final String SESSION_ID = "402896fa4130981901413115cb6a0097";

    @Test
    public void eachButtonRunsItsTaskAgainstTheStandIns() {
        Store store = servers.store;
        Store.Account teacher = account("zhangls");
        // A question from the student, later re-keyed to the fixed id the buttons use.
        Store.Question question = store.addQuestion(account("zhaoxh").id, "", "调试用的问题", 0, 1, null, null, null);
        // Re-keying is done under the store's monitor, so code that locks the store never sees the
        // question missing or under two ids.
        synchronized (store) {
            store.questions.remove(question.id);
            // The same object stays in the map, so later checks read its state through question.
            question.id = QUESTION_ID;
            store.questions.put(QUESTION_ID, question);
        }
        // Logged in as the teacher; the tasks run as this account.
        login("zhangls");
        TestActivity debug = Robolectric.buildActivity(TestActivity.class).setup().get();

        run(debug, "GetQuestionTask");
        // GetQuestionTask saves fetched questions locally, read back here by the teacher's id.
        List<Question> fetched = new QuestionTempDao().getQuestionListByAccountId(teacher.id);
        assertEquals(QUESTION_ID, fetched.get(0).getId());

        run(debug, "DealQuestionTask");
        // DealQuestionTask opens a session for the question, addressed to the teacher.
        Store.Session session = store.sessions.values().stream().filter(s -> QUESTION_ID.equals(s.questionId)).findFirst().get();
        assertEquals(teacher.id, session.toAccountId);

        // Re-keyed like the question so GiveUpTask finds it by the fixed session id.
        synchronized (store) {
            store.sessions.remove(session.id);
            session.id = SESSION_ID;
            store.sessions.put(SESSION_ID, session);
        }
        run(debug, "GiveUpTask");
        // 12 is the state GiveUpTask leaves the question in.
        assertEquals(12, question.state);

        // 学生的任务：老师账号发出时替身答复失败，页面照常
        for (String task : new String[] { "CancelQuestionTask", "RefreshQuestionTask", "EndSessionTask", "MarkSessionTask" }) {
            // Each task must still close its progress dialog; the question keeps the state
            // GiveUpTask left.
            run(debug, task);
        }
        assertEquals(12, question.state);

        button(debug, "测试支付").performClick();
        // The pay button starts PayActivity.
        assertEquals(PayActivity.class.getName(), nextIntent(debug).getComponent().getClassName());
    }

    private static Button button(TestActivity debug, String text) {
        LinearLayout container = debug.findViewById(R.id.container);
        // Every child of the container is cast to Button; no match ends the test with an
        // AssertionError naming the text.
        for (int i = 0; i < container.getChildCount(); i++) {
            Button button = (Button) container.getChildAt(i);
            if (text.equals(button.getText().toString())) {
                return button;
            }
        }
        throw new AssertionError("没有按钮" + text);
    }

    /** 点按钮，等任务的进度框关闭 */
    private static void run(TestActivity debug, String text) {
        button(debug, text).performClick();
        // The latest dialog must be the task's progress dialog, shown right after the click.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        waitUntil(() -> !progress.isShowing());
    }
}
