/*
 * Root layout that turns window resizes into keyboard show and hide events. onSizeChanged compares
 * the new height with the old one and calls the single registered listener. It relies on the
 * window resizing when the keyboard opens; if no size change arrives, no callback fires.
 */
package com.selmelia.wpchat.nbrrt.android.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 聊天界面的根布局：软键盘弹出或收起时窗口高度改变(adjustResize)，由高度的变化通知监听者
 */
public class RelativeLayout extends android.widget.RelativeLayout {

    /**
     * 高度变化超过100dp才算软键盘的弹出或收起
     */
    private static final int KEYBOARD_MIN_HEIGHT_DP = 100;

    /**
     * There is only one listener. Setting another replaces it, and null turns notifications off.
     */
    private OnKeyBoardStateChangListener onKeyBoardStateChangListener;

    public RelativeLayout(Context context) {
        super(context);
    }

    public RelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnKeyBoardStateChangListener(OnKeyBoardStateChangListener onKeyBoardStateChangListener) {
        this.onKeyBoardStateChangListener = onKeyBoardStateChangListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 第一次布局(oldh为0)和横竖屏切换(宽度改变)不算
        if (onKeyBoardStateChangListener == null || oldh == 0 || w != oldw) {
            return;
        }
        // For example, density 3 gives a threshold of 300 px; smaller height changes are ignored.
        int minHeight = (int) (KEYBOARD_MIN_HEIGHT_DP * getResources().getDisplayMetrics().density);
        // The view shrinking means the keyboard opened, and the view growing means it closed.
        if (oldh - h > minHeight) {
            onKeyBoardStateChangListener.onKeyBoardStateChanged(true);
        } else if (h - oldh > minHeight) {
            onKeyBoardStateChangListener.onKeyBoardStateChanged(false);
        }
    }

    public static interface OnKeyBoardStateChangListener {

        void onKeyBoardStateChanged(boolean isShow);

    }

}
