/*
 * Shows the logged-in user's credit count: the value comes from the "credit" string extra of the
 * launching intent and is written into creditNum as coloured HTML, and the title bar's back action
 * closes the screen.
 */
package com.selmelia.wpchat.nbrrt.android.activity.money;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.textviewhtml.TextViewHtmlUtils;
import com.selmelia.wpchat.nbrrt.android.BaseTitleActivity;
import com.selmelia.wpchat.nbrrt.android.R;

/***
 * 我的积分
 */
public class MyCreditActivity extends BaseTitleActivity {
    @InjectView(R.id.creditNum)
    private TextView creditNum;

    @Override
    protected TitleBarWraper initTitle() {

        return new TitleBarWraper("我的积分", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MyCreditActivity.this.finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_credit);
        initWidgits();
    }

    private void initWidgits() {
        // Nothing is parsed and no default is applied, so a missing extra makes the HTML text read
        // "null".
        String credit = getIntent().getStringExtra("credit");
        TextViewHtmlUtils.setTextByHtml(creditNum, "<font color='#59ae06'>" + credit + "</font>");
    }
}
