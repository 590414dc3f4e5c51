/*
 * Tests teachers taking questions. The first test drives the tab-1 list: a pull-down loads the
 * first page of the seeded questions, scrolling to the end loads the rest, and a pull from the top
 * picks up a newly added question. Answering from the detail page then creates a session on the
 * server and a local conversation row, and that row is rebuilt if it is lost. The second test
 * sends one question to a single teacher and one to an agency, and checks that each reaches only
 * its target, who accepts or rejects it. The outcome is then followed on the student's side.
 * inbox() and seed() are shared steps.
 */
package com.selmelia.wpchat.nbrrt.android.qa;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dazzle.bigappleui.pull2refresh.PullToRefreshListView;
import com.selmelia.wpchat.nbrrt.android.R;
import com.selmelia.wpchat.nbrrt.android.activity.UserDetailActivity;
import com.selmelia.wpchat.nbrrt.android.activity.dy.AgencyListActivity;
import com.selmelia.wpchat.nbrrt.android.activity.dy.FromStudentQuestionActivity;
import com.selmelia.wpchat.nbrrt.android.activity.dy.QuestionDetailActivity;
import com.selmelia.wpchat.nbrrt.android.activity.frame.FrameActivity;
import com.selmelia.wpchat.nbrrt.android.db.dy.MsgListDyDao;
import com.selmelia.wpchat.nbrrt.android.db.dy.QuestionDao;
import com.selmelia.wpchat.nbrrt.android.entity.LoginedUser;
import com.selmelia.wpchat.nbrrt.android.model.user.AccountModel;
import com.selmelia.wpchat.standin.Store;

import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class GrabTest extends QaTestSupport {

    @Test
    public void teacherLoadsRefreshesLoadsMoreAndGrabsInTab1() {
        Store.Account student = account("zhaoxh");
        // Creation times run from 11 minutes ago for question 0 to 1 minute ago for question 10,
        // so the order is fixed and question 10 is the newest.
        for (int i = 0; i < 11; i++) {
            seed(student, "第" + i + "题").creationTime = new Date(System.currentTimeMillis() - (11 - i) * 60000L);
        }
        FrameActivity frame = login("zhangls");
        frame.findViewById(R.id.tabbtn1).performClick();
        PullToRefreshListView listView = frame.findViewById(R.id.questionListView);
        // The list wraps its adapter for header and footer views; counts come from the wrapped
        // adapter so the refresh header is not counted.
        ListAdapter questions = ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();

        pullDown(listView);
        // The first page holds 10 of the 11 seeded questions.
        waitUntil(() -> questions.getCount() == 10);
        // 滑到底停下时加载更多
        listView.setSelection(listView.getCount() - 1);
        // Once the last row is visible, the list's own scroll listener is read from its private
        // field and told that scrolling stopped, which is the trigger for loading more.
        waitUntil(() -> listView.getLastVisiblePosition() == listView.getCount() - 1);
        ((AbsListView.OnScrollListener) ReflectionHelpers.getField(listView, "mOnScrollListener")).onScrollStateChanged(listView,
                AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The eleventh question arrives as the second page.
        waitUntil(() -> questions.getCount() == 11);
        // 滑回顶部：没有高度的刷新头不再排在第0行，列表自己收到的下拉仍刷新
        listView.setSelection(0);
        waitUntil(() -> listView.getFirstVisiblePosition() == 1);
        Store.Question newest = seed(student, "新来的题");
        long now = SystemClock.uptimeMillis();
        // DOWN at y=10, MOVE to y=900 and UP at y=900 form an 890-pixel downward drag, fed
        // straight to the list's onTouchEvent.
        for (int[] event : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 900 }, { MotionEvent.ACTION_UP, 900 } }) {
            listView.onTouchEvent(MotionEvent.obtain(now, now, event[0], 10, event[1], 0));
        }
        // 12 is the 11 seeded questions plus the one added just before the drag.
        waitUntil(() -> questions.getCount() == 12);

        // Row 0 must be the question just added, because it is the newest.
        View row = questions.getView(0, null, listView);
        assertEquals(newest.content, ((TextView) row.findViewById(R.id.questionTitle)).getText().toString());
        row.findViewById(R.id.itemBgLayout).performClick();
        QuestionDetailActivity detail = next(frame, QuestionDetailActivity.class);
        assertEquals("赵小红问：", ((TextView) detail.findViewById(R.id.name)).getText().toString());
        detail.findViewById(R.id.answerBtn).performClick();
        String teacherId = frame.getLoginedUser().getAccountId();
        waitUntil(() -> newest.state == 11);
        // Only one session exists in this test, so the first one found is the session just
        // created.
        Store.Session session = servers.store.sessions.values().iterator().next();
        waitUntil(() -> new MsgListDyDao().getMsgListDyBySessionId(session.id, teacherId) != null);
        assertEquals(teacherId, session.toAccountId);

        // 本地丢了会话时再点一次抢答：服务器答“已是你的”并带回会话，本地重建，对方是提问的学生
        new MsgListDyDao().removeMsgListDy(session.id, teacherId);
        click(listView, 1, R.id.questionBtn);
        waitUntil(() -> "你已抢占过该问题".equals(ShadowToast.getTextOfLatestToast()));
        // The rebuilt row's peer must be the student who asked the question.
        assertEquals(student.id, new MsgListDyDao().getMsgListDyBySessionId(session.id, teacherId).getToId());

        // 重新登录后第一次下拉重新获取全部问题，不只是本地缓存之外的
        PullToRefreshListView again = login("zhangls").findViewById(R.id.questionListView);
        // A count of 10 again, one full page rather than the 12 held before, shows that the first
        // refresh after login fetches from scratch.
        pullDown(again);
        waitUntil(() -> ((HeaderViewListAdapter) again.getAdapter()).getWrappedAdapter().getCount() == 10);
    }

    @Test
    public void questionToOneTeacherOrAgencyReachesOnlyThemWhoAcceptOrReject() throws Exception {
        Store.Account student = account("wangxm");
        Store.Account zhang = account("zhangls");
        FrameActivity frame = login("wangxm");
        LoginedUser studentUser = frame.getLoginedUser();
        // 用户详情里点“提问”，回到首页
        frameController.pause();
        Intent detail = new Intent().putExtra(UserDetailActivity.PARAM_ACCOUNT_ID, zhang.id).putExtra(UserDetailActivity.IS_SHOW_QUESTIONBTN, true);
        UserDetailActivity userDetail = Robolectric.buildActivity(UserDetailActivity.class, detail).setup().get();
        // The question button is clicked only once the account has been loaded into the local
        // model.
        waitUntil(() -> AccountModel.instance(userDetail).getAccountByAccountId(zhang.id) != null);
        userDetail.findViewById(R.id.questionBtn).performClick();
        frameController.resume();
        waitUntil(() -> ((TextView) frame.findViewById(R.id.toPerson)).getText().toString().equals("向张老师提问"));
        Store.Question toTeacher = ask(frame, "作文怎么开头？", 2, false);
        // 名优教师：列表里选定机构
        frame.findViewById(R.id.askAgencyBtn).performClick();
        // The agency list is started for a result. The test builds it from that intent and returns
        // its result code with receiveResult(), because Robolectric does not complete that round
        // trip itself.
        Intent agencyIntent = shadowOf(frame).getNextStartedActivityForResult().intent;
        AgencyListActivity agencies = Robolectric.buildActivity(AgencyListActivity.class, agencyIntent).setup().get();
        ListView agencyList = agencies.findViewById(R.id.agencyListView);
        waitUntil(() -> agencyList.getAdapter().getCount() == 1);
        click(agencyList, 0, R.id.submitBtn);
        // Only the result code is returned; the data intent is null.
        shadowOf(frame).receiveResult(agencyIntent, shadowOf(agencies).getResultCode(), null);
        assertEquals("向名师答疑中心提问", ((TextView) frame.findViewById(R.id.toPerson)).getText().toString());
        Store.Question toAgency = ask(frame, "函数怎么学？", 0, false);
        // inbox() relies on type 3 marking the agency question, as opposed to type 2 for the
        // one-teacher question.
        assertEquals(2, toTeacher.type);
        assertEquals(3, toAgency.type);
        // The agency question is counted in the first order's usedQa.
        assertEquals(1, servers.store.orders.get(0).usedQa);

        // 机构的老师只收到发给机构的问题，接受
        click(inbox(login("lils"), toAgency), 0, R.id.acceptBtn);
        waitUntil(() -> toAgency.state == 11);
        // 指定的老师只收到发给他的问题，拒绝：问题作废，悬赏退还
        click(inbox(login("zhangls"), toTeacher), 0, R.id.rejectBtn);
        // The named teacher rejects; the question must reach the rejected state before the refund
        // is checked.
        waitUntil(() -> toTeacher.state == 12);
        // The rejection refunds the reward, which brings the balance back to the full 5000.
        assertEquals(5000, student.balance);

        // The session is found by the agency question's id; it was created by the acceptance.
        String sessionId = servers.store.sessions.values().stream().filter(s -> s.questionId.equals(toAgency.id)).findFirst().get().id;
        // switchTo() returns to the student's user before the student's local records are checked.
        switchTo(studentUser);
        // All three local effects must appear together: the rejected state, the accepted session's
        // row and the refunded balance.
        waitUntil(() -> new QuestionDao().getQuestionById(toTeacher.id, student.id).getState() == 12
                && new MsgListDyDao().getMsgListDyBySessionId(sessionId, student.id) != null && localBalance(student.id) == 5000);
    }

    /** 答疑tab“我答的”第一行是新问题；打开后机构和学生两个列表里只有这一个问题，返回它所在的列表 */
    private static ListView inbox(FrameActivity frame, Store.Question expected) {
        frame.findViewById(R.id.tabbtn2).performClick();
        frame.findViewById(R.id.answerBtn).performClick();
        ListView answerList = frame.findViewById(R.id.answerSessionListView);
        // The wait ends when row 0 has no questionTitle view, which marks the entry leading to
        // incoming questions rather than a session row.
        waitUntil(() -> answerList.getAdapter().getCount() > 0
                && answerList.getAdapter().getView(0, null, answerList).findViewById(R.id.questionTitle) == null);
        click(answerList, 0, R.id.itemBgLayout);
        FromStudentQuestionActivity inbox = next(frame, FromStudentQuestionActivity.class);
        // 发给老师的问题不算他自己的提问
        assertEquals(0, ((ListView) frame.findViewById(R.id.askSessionListView)).getAdapter().getCount());
        // For an agency question the teacher list is opened first and must be empty; for a teacher
        // question the agency list is opened first. The other list must then hold exactly the
        // expected question.
        boolean toAgency = expected.type == 3;
        inbox.findViewById(toAgency ? R.id.personBtn : R.id.agencyBtn).performClick();
        assertEquals(0, ((ListView) inbox.findViewById(toAgency ? R.id.listView2 : R.id.listView1)).getAdapter().getCount());
        inbox.findViewById(toAgency ? R.id.agencyBtn : R.id.personBtn).performClick();
        // listView1 goes with agencyBtn and listView2 with personBtn.
        ListView mine = inbox.findViewById(toAgency ? R.id.listView1 : R.id.listView2);
        assertEquals(1, mine.getAdapter().getCount());
        assertEquals(expected.content, ((TextView) mine.getAdapter().getView(0, null, mine).findViewById(R.id.title)).getText().toString());
        return mine;
    }

    private static Store.Question seed(Store.Account student, String text) {
        // The question is added while holding the store's own monitor, so it cannot interleave
        // with other code synchronizing on the store.
        synchronized (servers.store) {
            // Every seeded question uses the question type at index 5 and a reward of 100.
            return servers.store.addQuestion(student.id, servers.store.questionTypes.get(5).id, text, 100, 1, null, null, null);
        }
    }
}
