// Stands in for bigappleui's com.dazzle.bigappleui.pull2refresh.PullToRefreshListView: a ListView with a pull-down refresh header.
package com.dazzle.bigappleui.pull2refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {
    private static final int DONE = 0;
    private static final int PULL = 1;
    private static final int RELEASE = 2;
    private static final int REFRESHING = 3;
    /** The header moves by a third of the finger's travel. */
    private static final int RATIO = 3;

    private final LinearLayout header;
    private final ProgressBar progressBar;
    private final TextView tipsTextView;
    private final TextView lastUpdatedTextView;
    private int headerHeight;

    private OnRefreshListener onRefreshListener;
    private int state = DONE;
    private boolean recording;
    private float startY;
    private int firstVisibleItem;
    private int visibleItemCount;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER);
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progressBar.setVisibility(View.GONE);
        header.addView(progressBar);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(Gravity.CENTER_HORIZONTAL);
        texts.setPadding(padding, padding, padding, padding);
        tipsTextView = new TextView(context);
        lastUpdatedTextView = new TextView(context);
        lastUpdatedTextView.setVisibility(View.GONE);
        texts.addView(tipsTextView);
        texts.addView(lastUpdatedTextView);
        header.addView(texts);
        header.measure(0, 0);
        headerHeight = header.getMeasuredHeight();
        setState(DONE);
        addHeaderView(header, null, false);
        super.setOnScrollListener(this);
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    /** Hides the header after a refresh. */
    public void onRefreshComplete() {
        setState(DONE);
    }

    public void onRefreshComplete(CharSequence lastUpdatedText) {
        lastUpdatedTextView.setText(lastUpdatedText);
        lastUpdatedTextView.setVisibility(View.VISIBLE);
        header.measure(0, 0);
        headerHeight = header.getMeasuredHeight();
        onRefreshComplete();
    }

    /** The visible item count of the last onScroll. */
    public int getVisibleItemCount() {
        return visibleItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
    }

    /** A pull from the top shows the header; letting go past its height starts one refresh. */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            recording = atTop();
            startY = ev.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            if (!recording && atTop()) {
                recording = true;
                startY = ev.getY();
            }
            if (recording && state != REFRESHING) {
                int pulled = (int) ((ev.getY() - startY) / RATIO);
                if (pulled > 0) {
                    setState(pulled >= headerHeight ? RELEASE : PULL);
                    header.setPadding(0, pulled - headerHeight, 0, 0);
                    setSelection(0);
                } else if (state != DONE) {
                    setState(DONE);
                }
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (state == RELEASE && onRefreshListener != null) {
                setState(REFRESHING);
                onRefreshListener.onRefresh();
            } else if (state != REFRESHING) {
                setState(DONE);
            }
            recording = false;
            break;
        default:
            break;
        }
        return super.onTouchEvent(ev);
    }

    /** The hidden header has no height, so after a scroll the list may lay out from the row below it: that row at the top is the top too. */
    private boolean atTop() {
        return firstVisibleItem == 0 || firstVisibleItem == 1 && getChildCount() > 0 && getChildAt(0).getTop() >= getListPaddingTop();
    }

    private void setState(int state) {
        this.state = state;
        switch (state) {
        case PULL:
            tipsTextView.setText("下拉刷新");
            break;
        case RELEASE:
            tipsTextView.setText("松开刷新");
            break;
        case REFRESHING:
            tipsTextView.setText("正在刷新...");
            progressBar.setVisibility(View.VISIBLE);
            header.setPadding(0, 0, 0, 0);
            break;
        default:
            tipsTextView.setText("下拉刷新");
            progressBar.setVisibility(View.GONE);
            header.setPadding(0, -headerHeight, 0, 0);
            break;
        }
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
}
