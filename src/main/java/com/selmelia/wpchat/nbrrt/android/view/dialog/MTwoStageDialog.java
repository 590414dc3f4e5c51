/*
 * A drop-down dialog for picking a category in two levels: the left list holds first-level
 * QuestionType items and the right list holds the children of the chosen one. setAllData fills the
 * list and map that both adapters read. Tapping a first-level row calls selectStageOne, which
 * reloads the right list and redraws both lists. Tapping a second-level row writes the combined
 * name into the tip, calls the SelectItemListener with both items and closes the dialog. show and
 * dismiss play slide and arrow-rotation animations, and dismiss waits for them to finish before it
 * really closes.
 */
package com.selmelia.wpchat.nbrrt.android.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.display.DisplayUtils;
import com.selmelia.wpchat.nbrrt.android.R;
import com.selmelia.wpchat.nbrrt.android.adapter.MBaseAdapter;
import com.selmelia.wpchat.nbrrt.android.entity.dy.QuestionType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 二级分类的自定义菜单
 */
public class MTwoStageDialog extends Dialog {

    /**
     * Maps each first-level item to this dialog's own copy of its children. The map keeps
     * insertion order, which matches stageOneItemList.
     */
    private Map<QuestionType, List<QuestionType>> stageOne2TwoItemMap = new java.util.LinkedHashMap<QuestionType, List<QuestionType>>();
    /**
     * First-level items in the order setAllData met them. Positions in this list are the indexes
     * used by wantToSelect and selectStageOne.
     */
    private List<QuestionType> stageOneItemList = new ArrayList<QuestionType>();
    /**
     * Children shown on the right, refilled from stageOne2TwoItemMap each time a first-level item
     * is selected.
     */
    private List<QuestionType> stageTwoItemList = new ArrayList<QuestionType>();
    /**
     * 用户想选哪个大分类
     */
    private int wantToSelect;

    private Activity activity;

    private View content;
    private View selectLayout;
    private TextView selectTip;
    private ImageView selectArrow;

    private ListView stageOneListView;
    private ListView stageTwoListView;
    private BaseAdapter stageOneListViewAdapter;
    private BaseAdapter stageTwoListViewAdapter;

    private View twoStageLayout;

    private RotateAnimation arrowDownAnimation;
    private RotateAnimation arrowUpAnimation;
    private TranslateAnimation downAnimation;
    private TranslateAnimation upAnimation;

    private SelectItemListener selectItemListener;

    /**
     * Set while the closing animation runs, so repeated dismiss calls start it only once.
     */
    private boolean onDismissing = false;

    /**
     * All views and adapters are built here rather than in onCreate, so setAllData and
     * setTopMargin can be called before the dialog is first shown.
     */
    public MTwoStageDialog(Activity activity) {
        super(activity, R.style.dialog);
        this.activity = activity;

        initAnimation();
        setCanceledOnTouchOutside(true);

        content = LayoutInflater.from(this.getContext()).inflate(R.layout.m_dialog_two_stage, null);
        selectLayout = content.findViewById(R.id.selectLayout);
        selectTip = (TextView) content.findViewById(R.id.selectTip);
        selectArrow = (ImageView) content.findViewById(R.id.selectArrow);

        stageOneListView = (ListView) content.findViewById(R.id.stageOneListView);
        stageTwoListView = (ListView) content.findViewById(R.id.stageTwoListView);

        twoStageLayout = content.findViewById(R.id.twoStageLayout);

        // convertView is ignored, so each row is a freshly inflated TextView. Only the row at
        // wantToSelect gets the selected background, and notifyDataSetChanged after a selection
        // moves that highlight.
        stageOneListViewAdapter = new MBaseAdapter() {

            @Override
            public int getCount() {
                return stageOneItemList.size();
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                TextView text = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.m_dialog_two_stage_item, null);
                text.setText(stageOneItemList.get(position).getName());

                if (position == wantToSelect) {
                    text.setBackgroundResource(R.drawable.bg_ques_category_sel);
                }

                text.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        selectStageOne(position);
                    }

                });

                return text;
            }
        };

        stageOneListView.setAdapter(stageOneListViewAdapter);

        stageTwoListViewAdapter = new MBaseAdapter() {

            @Override
            public int getCount() {
                return stageTwoItemList.size();
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                TextView text = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.m_dialog_two_stage_item, null);
                text.setText(stageTwoItemList.get(position).getName());
                text.setBackgroundResource(R.drawable.m_two_stage_itemtwo_bg);
                text.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // wantToSelect is the first-level index whose children fill this list, so
                        // it pairs the tapped child with its parent.
                        QuestionType stageOneItem = stageOneItemList.get(wantToSelect);
                        QuestionType stageTwoItem = stageTwoItemList.get(position);

                        // The two names are joined with no separator: for example "Math" and
                        // "Algebra" show as "MathAlgebra".
                        selectTip.setText(stageOneItem.getName() + stageTwoItem.getName());

                        if (selectItemListener != null) {
                            selectItemListener.selectItem(stageOneItem, stageTwoItem);
                        }
                        MTwoStageDialog.this.dismiss();
                    }

                });

                return text;
            }
        };

        stageTwoListView.setAdapter(stageTwoListViewAdapter);

        // Tapping the header bar closes the menu with the same animation as picking an item.
        selectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MTwoStageDialog.this.dismiss();
            }

        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view tree was already built and filled in the constructor, so here it is only
        // attached to the window.
        setContentView(content);
    }

    @Override
    public void show() {
        super.show();
        // The arrow turns from 0 to 180 degrees while the list panel slides down into place from
        // 240dp above. Both animations run for 400ms.
        selectArrow.startAnimation(arrowUpAnimation);

        twoStageLayout.startAnimation(downAnimation);
    }

    @Override
    public void dismiss() {
        // A second call while closing is ignored. The real close is delayed 500ms, longer than the
        // 400ms animations, so the panel is seen sliding up before the window goes.
        if (!this.onDismissing) {
            this.onDismissing = true;
            selectArrow.startAnimation(arrowDownAnimation);

            twoStageLayout.startAnimation(upAnimation);

            Handler handler = new Handler();

            // 等收起动画播完再真正关闭
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Cleared before closing, so that a dismiss after a later show works again.
                    onDismissing = false;
                    MTwoStageDialog.super.dismiss();
                }
            }, 500L);

        }

    }

    /**
     * Null or empty input returns early and keeps whatever was loaded before. Otherwise the old
     * data is cleared and replaced, with first-level order following newData's iteration order,
     * and then defualtStageOne is selected. That index must be valid in the new order, or
     * reloadStageTwo throws IndexOutOfBoundsException.
     */
    public void setAllData(Map<QuestionType, List<QuestionType>> newData, int defualtStageOne, String defaultSelectTip) {
        if (newData == null || newData.isEmpty()) {
            return;
        }

        clearData();

        for (Map.Entry<QuestionType, List<QuestionType>> stageOneItem : newData.entrySet()) {
            QuestionType key = stageOneItem.getKey();
            List<QuestionType> value = stageOneItem.getValue();

            List<QuestionType> twoItemList = stageOne2TwoItemMap.get(key);

            if (twoItemList == null) {
                twoItemList = new ArrayList<QuestionType>();
                stageOne2TwoItemMap.put(key, twoItemList);
            }

            // Children are copied into a list owned by this dialog, so later changes to newData's
            // lists are not seen here. A null child list makes addAll throw.
            twoItemList.addAll(value);

            stageOneItemList.add(key);
        }

        selectStageOne(defualtStageOne);

        // 初始显示值
        if (!Validators.isEmpty(defaultSelectTip)) {
            // An empty or null tip leaves the previous text in place.
            selectTip.setText(defaultSelectTip);
        }

    }

    public void setSelectItemListener(SelectItemListener selectItemListener) {
        this.selectItemListener = selectItemListener;
    }

    /**
     * Pins the window to the top of the screen and moves it down by marginTop pixels. For example,
     * 120 places the dialog 120px below the top.
     */
    public void setTopMargin(int marginTop) {
        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // 设置对话框的位置
        window.setGravity(Gravity.TOP);
        // 距顶部的偏移
        params.y = marginTop;
        // 设置对话框的参数
        window.setAttributes(params);
    }

    private void selectStageOne(int stageOneIndex) {
        // The index must be stored first, because both adapters read wantToSelect when they
        // redraw.
        wantToSelect = stageOneIndex;

        reloadStageTwo(stageOneIndex);
        refreshData();
    }

    /**
     * Replaces the right-hand list with the children mapped to the first-level item at
     * stageOneIndex.
     */
    private void reloadStageTwo(int stageOneIndex) {
        stageTwoItemList.clear();
        // 当前选择的那个大分类里面的二级分类加入到二级分类的大集合里面
        stageTwoItemList.addAll(this.stageOne2TwoItemMap.get(stageOneItemList.get(stageOneIndex)));
    }

    /**
     * Both lists redraw, so the highlight moves on the left and the right list shows the new
     * children.
     */
    private void refreshData() {
        stageOneListViewAdapter.notifyDataSetChanged();
        stageTwoListViewAdapter.notifyDataSetChanged();
    }

    private void clearData() {
        stageOne2TwoItemMap.clear();
        stageOneItemList.clear();
        stageTwoItemList.clear();
    }

    public interface SelectItemListener {
        void selectItem(QuestionType stageOneItem, QuestionType stageTwoItem);
    }

    private void initAnimation() {
        // Both arrow rotations pivot on the view's centre. fillAfter keeps the final angle, so the
        // arrow stays flipped while the menu is open.
        arrowUpAnimation = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        arrowUpAnimation.setInterpolator(new LinearInterpolator());
        arrowUpAnimation.setDuration(400L);
        arrowUpAnimation.setFillAfter(true);

        arrowDownAnimation = new RotateAnimation(180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        arrowDownAnimation.setInterpolator(new LinearInterpolator());
        arrowDownAnimation.setDuration(400L);
        arrowDownAnimation.setFillAfter(true);

        // The slide distance is 240dp converted to pixels for this activity's screen.
        int space = (int) (DisplayUtils.getPxByDp(activity, 240f));

        // The down animation moves from -space to 0, so the panel enters from above. The up
        // animation is the reverse, and with fillAfter it holds the panel off-screen until the
        // window closes.
        downAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -space, Animation.ABSOLUTE, 0);
        downAnimation.setInterpolator(new LinearInterpolator());
        downAnimation.setDuration(400L);
        downAnimation.setFillAfter(true);

        upAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -space);
        upAnimation.setInterpolator(new LinearInterpolator());
        upAnimation.setDuration(400L);
        upAnimation.setFillAfter(true);
    }

}
