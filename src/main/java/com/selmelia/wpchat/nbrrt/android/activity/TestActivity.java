/*
 * Builds a debug screen with one button per test; tapping a button either opens the payment screen
 * or starts one async task with fixed ids and the logged-in user's data. Every test method adds
 * its button to the container from R.layout.test, so onCreate sets that layout before calling any
 * of them. The call order in onCreate fixes the order of the buttons on screen. Three of the test
 * methods have empty bodies and add nothing.
 */
package com.selmelia.wpchat.nbrrt.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.wpchat.nbrrt.android.BaseActivity;
import com.selmelia.wpchat.nbrrt.android.R;
import com.selmelia.wpchat.nbrrt.android.asynctask.dy.message2.CancelQuestionTask;
import com.selmelia.wpchat.nbrrt.android.asynctask.dy.message2.DealQuestionTask;
import com.selmelia.wpchat.nbrrt.android.asynctask.dy.message2.EndSessionTask;
import com.selmelia.wpchat.nbrrt.android.asynctask.dy.message2.GetQuestionTask;
import com.selmelia.wpchat.nbrrt.android.asynctask.dy.message2.GiveUpTask;
import com.selmelia.wpchat.nbrrt.android.asynctask.dy.message2.MarkSessionTask;
import com.selmelia.wpchat.nbrrt.android.asynctask.dy.message2.RefreshQuestionTask;
import com.selmelia.wpchat.nbrrt.android.pay.PayActivity;

public class TestActivity extends BaseActivity {
    /**
     * Parent of every test button; each addView appends below the previous one, so the buttons
     * stack in call order.
     */
    @InjectView(R.id.container)
    private LinearLayout container;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.test);
        // testAskToAllTeacherTask, testAskToSingleTeacherTask and testQueryDySessionByIdTask have
        // empty bodies, so only eight buttons appear.
        testPay();
        testAskToAllTeacherTask();
        testGetQuestionTask();
        testCancelQuestionTask();
        testRefreshQuestionTask();
        testAskToSingleTeacherTask();
        testEndSessionTask();
        testGiveUpTask();
        testMarkSessionTask();
        testDealQuestionTask();
        testQueryDySessionByIdTask();
    }

    private void testPay() {
        Button button = new Button(this);
        button.setText("测试支付");
        // Opens PayActivity with an explicit intent that carries no extras.
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(TestActivity.this, PayActivity.class);
                startActivity(intent);
            }
        });
        container.addView(button);

    }

    private void testQueryDySessionByIdTask() {
    }

    private void testDealQuestionTask() {
        Button button = new Button(this);
        button.setText("DealQuestionTask");

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new task object is built on every click, so each tap issues its own request
                // instead of reusing an earlier one.
                DealQuestionTask task = new DealQuestionTask(TestActivity.this);

                // Unlike most tests here, this one passes the whole logged-in user object rather
                // than just its account id, along with one fixed question id.
                task.execute(getLoginedUser(), "402880e7429913d30142991848480003");
            }
        });
        container.addView(button);
    }

    private void testMarkSessionTask() {

        Button button = new Button(this);
        button.setText("MarkSessionTask");

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MarkSessionTask task = new MarkSessionTask(TestActivity.this);

                // Arguments are a fixed session id, the integer 3 and the logged-in account id;
                // the give-up and end-session buttons use the same session id.
                task.execute("402896fa4130981901413115cb6a0097", 3, getLoginedUser().getAccountId());
            }
        });
        container.addView(button);
    }

    private void testGiveUpTask() {
        Button button = new Button(this);
        button.setText("GiveUpTask");

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GiveUpTask task = new GiveUpTask(TestActivity.this);
                // Shares its session id with the mark and end buttons, so all three act on the
                // same session record.
                task.execute("402896fa4130981901413115cb6a0097", getLoginedUser().getAccountId());
            }
        });
        container.addView(button);
    }

    private void testEndSessionTask() {
        Button button = new Button(this);
        button.setText("EndSessionTask");

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EndSessionTask task = new EndSessionTask(TestActivity.this);
                task.execute("402896fa4130981901413115cb6a0097", getLoginedUser().getAccountId());
            }
        });
        container.addView(button);
    }

    private void testAskToSingleTeacherTask() {
    }

    private void testRefreshQuestionTask() {
        Button button = new Button(this);
        button.setText("RefreshQuestionTask");

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RefreshQuestionTask task = new RefreshQuestionTask(TestActivity.this);
                // Uses the same fixed question id as the cancel button below.
                task.execute("402880e7429ca46701429ca4b4350001");
            }
        });
        container.addView(button);
    }

    private void testCancelQuestionTask() {
        Button button = new Button(this);
        button.setText("CancelQuestionTask");

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CancelQuestionTask task = new CancelQuestionTask(TestActivity.this);
                task.execute("402880e7429ca46701429ca4b4350001");
            }
        });
        container.addView(button);
    }

    private void testGetQuestionTask() {
        Button button = new Button(this);
        button.setText("GetQuestionTask");

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GetQuestionTask task = new GetQuestionTask(TestActivity.this);
                // The logged-in user, the all-zero "all types" id, type 1 (reload all) with no time,
                // and the account code.
                task.execute(getLoginedUser(), "00000000000000000000000000000000", 1, null, getLoginedUser().getAccountCode());
            }
        });
        container.addView(button);
    }

    private void testAskToAllTeacherTask() {
    }
}
