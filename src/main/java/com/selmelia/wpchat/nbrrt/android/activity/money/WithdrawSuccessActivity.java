/*
 * Confirms to the user that a withdrawal request has gone through. The title bar built in
 * initTitle and the nextBtn button from the withdraw_success layout both only finish the activity.
 * Either way the user goes back to the screen that started it, and no result is set.
 */
package com.selmelia.wpchat.nbrrt.android.activity.money;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.wpchat.nbrrt.android.BaseTitleActivity;
import com.selmelia.wpchat.nbrrt.android.R;

/**
 * 提现申请成功
 */
public class WithdrawSuccessActivity extends BaseTitleActivity {

    @InjectView(R.id.nextBtn)
    private Button nextBtn;

    @Override
    protected TitleBarWraper initTitle() {
        return new TitleBarWraper("提现成功", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.withdraw_success);

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
