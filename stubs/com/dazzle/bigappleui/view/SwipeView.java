// Stands in for bigappleui's com.dazzle.bigappleui.view.SwipeView: a list row whose content slides left to uncover a panel behind it.
package com.dazzle.bigappleui.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SwipeView extends ViewGroup {
    private View content;
    private View behind;
    private int behindWidth;
    private boolean canSwipe = true;
    private boolean showBehind;

    private final int touchSlop;
    private boolean dragging;
    private float downX;
    private float downY;
    private float downOffset;

    public SwipeView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** content fills the row; behind waits just past its right edge, out of sight until the row slides. */
    public void addContentAndBehind(View content, View behind) {
        removeAllViews();
        this.content = content;
        this.behind = behind;
        addView(behind);
        addView(content);
    }

    public void setBehindWidthRes(int dimenRes) {
        behindWidth = getResources().getDimensionPixelSize(dimenRes);
        requestLayout();
    }

    public boolean isShowBehind() {
        return showBehind;
    }

    /** Slides the content back over the behind panel. */
    public void showContent() {
        slide(false);
    }

    public void setCanSwipe(boolean canSwipe) {
        this.canSwipe = canSwipe;
        if (!canSwipe && showBehind) {
            slide(false);
        }
    }

    private void slide(boolean open) {
        showBehind = open;
        if (content != null) {
            content.animate().translationX(open ? -behindWidth : 0).setDuration(150).start();
            behind.animate().translationX(open ? -behindWidth : 0).setDuration(150).start();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        if (content != null) {
            LayoutParams lp = content.getLayoutParams();
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    getChildMeasureSpec(heightMeasureSpec, 0, lp.height));
            height = content.getMeasuredHeight();
            behind.measure(MeasureSpec.makeMeasureSpec(behindWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (content == null) {
            return;
        }
        int width = r - l;
        int height = b - t;
        content.layout(0, 0, width, height);
        behind.layout(width, 0, width + behindWidth, height);
    }

    /** Only a horizontal drag past the touch slop is taken from the children; taps and long presses reach them. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canSwipe || content == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            startGesture(ev);
            return false;
        case MotionEvent.ACTION_MOVE:
            return checkDrag(ev);
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            dragging = false;
            return false;
        default:
            return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canSwipe || content == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            startGesture(ev);
            return true;
        case MotionEvent.ACTION_MOVE:
            if (checkDrag(ev)) {
                float offset = Math.max(0, Math.min(behindWidth, downOffset - (ev.getX() - downX)));
                content.setTranslationX(-offset);
                behind.setTranslationX(-offset);
            }
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (dragging) {
                dragging = false;
                slide(-content.getTranslationX() > behindWidth / 2f);
            }
            return true;
        default:
            return true;
        }
    }

    private void startGesture(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        downOffset = -content.getTranslationX();
        dragging = false;
    }

    private boolean checkDrag(MotionEvent ev) {
        if (!dragging) {
            float dx = Math.abs(ev.getX() - downX);
            if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                dragging = true;
                downX = ev.getX();
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return dragging;
    }
}
