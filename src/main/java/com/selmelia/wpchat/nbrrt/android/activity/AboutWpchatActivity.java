/*
 * Shows an about screen. The title bar reads "关于" followed by a string resource, and its click
 * listener closes the activity. onCreate loads the about_wpchat layout and renders
 * TextResource.getAboutWpl() as HTML into the injected content view.
 */
package com.selmelia.wpchat.nbrrt.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.textviewhtml.TextViewHtmlUtils;
import com.selmelia.wpchat.nbrrt.android.BaseTitleActivity;
import com.selmelia.wpchat.nbrrt.android.R;
import com.selmelia.wpchat.nbrrt.android.resource.TextResource;

public class AboutWpchatActivity extends BaseTitleActivity {

    @InjectView(R.id.content)
    private TextView content;

    @Override
    protected TitleBarWraper initTitle() {
        return new TitleBarWraper("关于" + getResources().getString(R.string.you_wen_bd), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AboutWpchatActivity.this.finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_wpchat);

        // TextViewHtmlUtils turns the HTML markup into styled text instead of showing the raw
        // tags.
        TextViewHtmlUtils.setTextByHtml(content, TextResource.getAboutWpl());
    }

}
