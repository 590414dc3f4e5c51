/*
 * Base class for screens with the shared title bar. After every content change, and after
 * BaseActivity has injected fields, it looks up the title, return and right controls. It then
 * applies the TitleBarWraper that initTitle returns, and subclasses override initTitle to describe
 * their bar.
 */
package com.selmelia.wpchat.nbrrt.android;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

/**
 * 带标题栏(comm_title: title, returnBtn, rightBtn)的Activity基类，setContentView后按initTitle()设置标题栏
 */
public class BaseTitleActivity extends BaseActivity {

    protected TextView title;
    protected Button returnBtn;
    protected Button rightBtn;

    /**
     * 标题栏内容，返回null时不改动标题栏
     */
    protected TitleBarWraper initTitle() {
        return null;
    }

    @Override
    public void onContentChanged() {
        // super runs first, so injected fields are ready before initTitle is called.
        super.onContentChanged();
        initTitleBaseActivity();
    }

    protected void initTitleBaseActivity() {
        // These fields are filled even when initTitle returns null, so subclasses can still reach
        // them; a layout without these ids leaves them null.
        title = (TextView) findViewById(R.id.title);
        returnBtn = (Button) findViewById(R.id.returnBtn);
        rightBtn = (Button) findViewById(R.id.rightBtn);

        TitleBarWraper titleBarWraper = initTitle();
        if (titleBarWraper == null) {
            return;
        }
        // 标题为null时由子类之后通过title设置
        if (titleBarWraper.title != null) {
            title.setText(titleBarWraper.title);
        }
        // Once a wrapper is given, the return button is always shown, and a null leftListener
        // leaves it with no click action.
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(titleBarWraper.leftListener);
        // No right text hides the right button, and its listener is then not set.
        if (titleBarWraper.rightText == null) {
            rightBtn.setVisibility(View.GONE);
        } else {
            rightBtn.setVisibility(View.VISIBLE);
            rightBtn.setText(titleBarWraper.rightText);
            rightBtn.setOnClickListener(titleBarWraper.rightListener);
        }
    }

    /**
     * 标题栏：标题、返回按钮事件，可选的右边按钮文字和事件
     */
    protected static class TitleBarWraper {
        private final String title;
        private final OnClickListener leftListener;
        private final String rightText;
        private final OnClickListener rightListener;

        public TitleBarWraper(String title, OnClickListener leftListener) {
            this(title, leftListener, null, null);
        }

        public TitleBarWraper(String title, OnClickListener leftListener, String rightText, OnClickListener rightListener) {
            this.title = title;
            this.leftListener = leftListener;
            this.rightText = rightText;
            this.rightListener = rightListener;
        }
    }
}
