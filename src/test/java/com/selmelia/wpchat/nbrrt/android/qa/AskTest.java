/*
 * Tests asking a question from the home frame. With enough balance, the question with its picture
 * and reward reaches servers.store, the reward is deducted on the server and locally, and the
 * frame switches to the Q&A tab that lists the question. With too little balance, the server's
 * refusal is shown as a toast and nothing is stored. ask(), selectSubject() and localBalance()
 * come from QaTestSupport.
 */
package com.selmelia.wpchat.nbrrt.android.qa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.wpchat.nbrrt.android.R;
import com.selmelia.wpchat.nbrrt.android.activity.frame.FrameActivity;
import com.selmelia.wpchat.nbrrt.android.common.Constants;
import com.selmelia.wpchat.nbrrt.android.util.FileUtils;
import com.selmelia.wpchat.standin.Store;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AskTest extends QaTestSupport {

    @Test
    public void studentAsksAllTeachersWithPictureAndReward() throws Exception {
        Store.Account student = account("wangxm");
        FrameActivity frame = login("wangxm");
        // The local balance is checked before asking, so the later 4500 reflects the deduction
        // alone.
        assertEquals(5000, localBalance(student.id));

        Store.Question question = ask(frame, "三角形的内角和是多少？", 5, true);

        assertEquals(FrameActivity.TAB_2, FrameActivity.gotoTab);
        // A reward of 500 taken from the starting 5000 leaves the 4500 checked below on both the
        // server account and the local copy.
        assertEquals(500, question.amount);
        assertEquals(1, question.type);
        assertEquals(servers.store.questionTypes.get(5).id, question.typeId);
        assertEquals("小学数学", ((TextView) frame.findViewById(R.id.selectSubjectTip)).getText().toString());
        // 图片大于一个分包，提问分包发出、替身收齐
        assertTrue(question.pictures.get(0).length > 10214);
        // The stored picture must match, byte for byte, the edited picture file the app left at
        // CUR_EDIT_PIC_PATH.
        assertArrayEquals(FileUtils.getFileBytes(Constants.CUR_EDIT_PIC_PATH), question.pictures.get(0));
        assertEquals(4500, student.balance);
        assertEquals(4500, localBalance(student.id));
        // 提问后转到答疑列表，新问题在“我问的”里
        ListView askList = frame.findViewById(R.id.askSessionListView);
        View row = askList.getAdapter().getView(0, null, askList);
        assertEquals(question.content, ((TextView) row.findViewById(R.id.questionTitle)).getText().toString());
        // Once the question is sent, the picture preview is hidden again.
        assertEquals(View.GONE, frame.findViewById(R.id.questionPicImageView).getVisibility());
    }

    @Test
    public void rewardAboveBalanceIsRefusedWithServerMessage() throws Exception {
        Store.Account student = account("zhaoxh");
        FrameActivity frame = login("zhaoxh");
        frame.findViewById(R.id.questionBtn).performClick();
        // Asking before a subject is chosen only shows this prompt.
        assertEquals(frame.getString(R.string.qing_xuan_znjhxk), ShadowToast.getTextOfLatestToast());

        selectSubject(frame);
        ((TextView) frame.findViewById(R.id.questionEditText)).setText("没钱也想问");
        ((TextView) frame.findViewById(R.id.rewardInput)).setText("1");
        frame.findViewById(R.id.questionBtn).performClick();
        // The reply is asynchronous, so the test polls until the refusal text is the latest toast.
        waitUntil(() -> "余额不足，请先充值".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(servers.store.questions.values().stream().noneMatch(q -> q.fromAccountId.equals(student.id)));
        // This account starts at zero, and the local balance must stay at zero.
        assertEquals(0, localBalance(student.id));
    }
}
