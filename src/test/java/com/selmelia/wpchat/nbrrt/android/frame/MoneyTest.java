/*
 * Tests for the money screens reached from the "me" tab: balance and history, a recharge that is
 * answered unpaid, withdrawal with the right and wrong withdraw password, a withdrawal over the
 * balance, and the custom recharge amount. Balances in the store are kept in hundredths of the
 * shown amount, so 2000 is shown as "20.0". Each test logs in, changes the account in
 * servers.store directly where it needs a given state, and checks both the screens and the store.
 */
package com.selmelia.wpchat.nbrrt.android.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selmelia.wpchat.nbrrt.android.R;
import com.selmelia.wpchat.nbrrt.android.activity.frame.FrameActivity;
import com.selmelia.wpchat.nbrrt.android.activity.money.MyMoneyActivity;
import com.selmelia.wpchat.nbrrt.android.activity.money.WithdrawActivity;
import com.selmelia.wpchat.nbrrt.android.activity.money.WithdrawCodeActivity;
import com.selmelia.wpchat.nbrrt.android.activity.money.WithdrawSuccessActivity;
import com.selmelia.wpchat.nbrrt.android.pay.PayActivity;
import com.selmelia.wpchat.nbrrt.android.util.SecurityUtils;
import com.selmelia.wpchat.standin.Store;

import org.junit.Test;

/** The stand-in keeps its state for the whole class, so each test uses its own account. */
public class MoneyTest extends FrameTestSupport {

    @Test
    public void myMoneyShowsTheServersBalanceAndHistory() {
        FrameActivity frame = login("zhangls").get();
        // The change is made after login, so the money screen must fetch balance and history when
        // it opens.
        servers.store.changeBalance(account("zhangls").id, 500, 1, null, null, "充值");
        clickRow(frame, R.id.profileListView2, 2);
        MyMoneyActivity money = next(frame, MyMoneyActivity.class);
        // Polled because balance and history are fetched asynchronously.
        waitUntil(() -> "105.0个".equals(((TextView) money.findViewById(R.id.moneyNum)).getText().toString()));
        ListView details = money.findViewById(R.id.consumerDetailsListView);
        // Exactly one history row, the change just made.
        waitUntil(() -> details.getAdapter().getCount() == 1);
    }

    @Test
    public void rechargeIsAnsweredUnpaidByTheBillingStandIn() {
        FrameActivity frame = login("lils").get();
        // Row 0 of profileListView3 opens recharge.
        clickRow(frame, R.id.profileListView3, 0);
        PayActivity pay = next(frame, PayActivity.class);
        pay.findViewById(R.id.rechargeBtn).performClick();
        // The recharge fails, the pay screen stays open and nothing is credited.
        waitToast("充值失败，请重试");
        assertFalse(pay.isFinishing());
        assertEquals(0, account("lils").balance);
        // Row 2 of profileListView2 shows the balance; 0 is shown as "0.0".
        assertEquals("0.0", rowText(frame, R.id.profileListView2, 2));
    }

    @Test
    public void withdrawWithTheRightPasswordEndsInSuccessAndLowersTheBalance() {
        Store.Account student = account("wangxm");
        // Stored as an MD5 hash, the same form the app writes when setting it.
        student.drawPassword = SecurityUtils.encodeByMD5("135790");
        FrameActivity frame = login("wangxm").get();
        WithdrawCodeActivity code = next(openWithdraw(frame, "30"), WithdrawCodeActivity.class);
        code.<TextView>findViewById(R.id.withdrawCodeInput).setText("000000");
        // A wrong code gives the toast and keeps the code screen.
        code.findViewById(R.id.nextBtn).performClick();
        waitToast("提现密码有误，请重新输入！");
        code.<TextView>findViewById(R.id.withdrawCodeInput).setText("135790");
        code.findViewById(R.id.nextBtn).performClick();
        next(code, WithdrawSuccessActivity.class);
        // 2000 hundredths is the 20.0 later shown in the "me" row.
        assertEquals(2000, student.balance);
        assertEquals(1, servers.store.draws.size());
        // payAccount is the Alipay number typed into the form.
        assertEquals("13800000003", servers.store.draws.get(0).payAccount);
        // 余额变动的广播刷新"我的"页
        waitUntil(() -> "20.0".equals(rowText(frame, R.id.profileListView2, 2)));
    }

    @Test
    public void withdrawOverTheBalanceIsRefusedHereAndByTheServer() {
        Store.Account student = account("zhaoxh");
        student.drawPassword = SecurityUtils.encodeByMD5("135790");
        // 5000 is shown as 50.0, so asking for 80 is refused locally and no next screen opens.
        student.balance = 5000;
        FrameActivity frame = login("zhaoxh").get();
        WithdrawActivity withdraw = openWithdraw(frame, "80");
        waitToast("没有足够的金额可以提现哦");
        assertNull(shadowOf(withdraw).getNextStartedActivity());

        // 余额在别处用掉了：本地还够，服务器拒绝
        withdraw.<TextView>findViewById(R.id.withdrawNumInput).setText("30");
        // The store drops to 1000 (10.0) after the screen read 50.0, so 30 passes the local check
        // but the server refuses it.
        student.balance = 1000;
        withdraw.findViewById(R.id.nextBtn).performClick();
        WithdrawCodeActivity code = next(withdraw, WithdrawCodeActivity.class);
        code.<TextView>findViewById(R.id.withdrawCodeInput).setText("135790");
        code.findViewById(R.id.nextBtn).performClick();
        waitToast("余额不足");
        // The refused withdrawal leaves the balance at 1000.
        assertEquals(1000, student.balance);
    }

    // 清空自定义金额后点加号，金额从1起；输入的金额在改选别的金额再选回来后还在
    @Test
    public void customAmountStartsFromOneAndStaysWhenChosenAgain() {
        FrameActivity frame = login("chenzr").get();
        clickRow(frame, R.id.profileListView3, 0);
        PayActivity pay = next(frame, PayActivity.class);
        ListView amounts = pay.findViewById(R.id.rechargeListView);
        // The custom amount is the last row of the recharge list.
        int custom = amounts.getAdapter().getCount() - 1;
        clickRow(pay, R.id.rechargeListView, custom);
        // The row is built after selecting it, so it shows the custom input and its add button.
        View row = amounts.getAdapter().getView(custom, null, amounts);
        row.<TextView>findViewById(R.id.rechrageNumInput).setText("");
        row.findViewById(R.id.addBtn).performClick();
        // An empty amount plus one gives 1.
        assertEquals("1", row.<TextView>findViewById(R.id.rechrageNumInput).getText().toString());

        row.<TextView>findViewById(R.id.rechrageNumInput).setText("30");
        clickRow(pay, R.id.rechargeListView, 0);
        clickRow(pay, R.id.rechargeListView, custom);
        // A freshly built row still shows 30, so the typed amount is kept by the adapter and not
        // only by the earlier view.
        assertEquals("30", amounts.getAdapter().getView(custom, null, amounts).<TextView>findViewById(R.id.rechrageNumInput).getText().toString());
    }

    /** Opens withdraw from the "me" tab and asks for amount yuan to the Alipay account 13800000003. */
    private static WithdrawActivity openWithdraw(FrameActivity frame, String amount) {
        // Row 1 of profileListView3 opens withdraw, next to recharge at row 0.
        clickRow(frame, R.id.profileListView3, 1);
        WithdrawActivity withdraw = next(frame, WithdrawActivity.class);
        // Waits for the fetched total before filling the form, so the amount is checked against
        // it.
        waitUntil(() -> withdraw.<TextView>findViewById(R.id.totalAmount).getText().length() > 0);
        withdraw.<RadioButton>findViewById(R.id.selectAlipayRadio).setChecked(true);
        withdraw.<TextView>findViewById(R.id.alipayInput).setText("13800000003");
        withdraw.<TextView>findViewById(R.id.withdrawNumInput).setText(amount);
        withdraw.findViewById(R.id.nextBtn).performClick();
        return withdraw;
    }
}
