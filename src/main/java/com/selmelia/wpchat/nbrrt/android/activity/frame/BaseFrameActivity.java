/*
 * Hosts a five-tab home screen: initFrame binds five NumRadioButton tabs and five content frames
 * by index, and a RadioGroup listener maps each checked button id to setCurrentTab, which swaps
 * frame visibility and records the tab. gotoTab takes the same path by checking a button, so user
 * taps and calls from code both end in setCurrentTab. initFrame must run before the other methods,
 * since they index the arrays it fills.
 */
package com.selmelia.wpchat.nbrrt.android.activity.frame;

import android.view.View;
import android.widget.RadioGroup;

import com.dazzle.bigappleui.view.NumRadioButton;
import com.selmelia.wpchat.nbrrt.android.BaseActivity;
import com.selmelia.wpchat.nbrrt.android.R;

/**
 * 首页activity
 */
public class BaseFrameActivity extends BaseActivity {
	public static final int TAB_0 = 0;
	public static final int TAB_1 = 1;
	public static final int TAB_2 = 2;
	public static final int TAB_3 = 3;
	public static final int TAB_4 = 4;
	
	protected View[] frameSubs;
	
	protected RadioGroup tabs;
	protected NumRadioButton[] tabBtns;
	protected int currentTab = TAB_0;
	
	/**
	 * Needs a content view holding these ids to be set first. Tab 0 is checked before the listener
	 * is attached, so no callback fires and currentTab already matches.
	 */
	protected void initFrame() {
		tabs = (RadioGroup)findViewById(R.id.tabs);
		tabBtns = new NumRadioButton[5];
		tabBtns[TAB_0] = (NumRadioButton) findViewById(R.id.tabbtn0);
		tabBtns[TAB_0].setVisibility(View.VISIBLE);
		tabBtns[TAB_0].setChecked(true);
		tabBtns[TAB_1] = (NumRadioButton) findViewById(R.id.tabbtn1);
		tabBtns[TAB_2] = (NumRadioButton) findViewById(R.id.tabbtn2);
		tabBtns[TAB_3] = (NumRadioButton) findViewById(R.id.tabbtn3);
		tabBtns[TAB_4] = (NumRadioButton) findViewById(R.id.tabbtn4);
		
		frameSubs = new View[5];
		frameSubs[TAB_0] = findViewById(R.id.frame_wzy);
		frameSubs[TAB_0].setVisibility(View.VISIBLE);
		frameSubs[TAB_1] = findViewById(R.id.frame_qd);
		frameSubs[TAB_2] = findViewById(R.id.frame_dy);
		frameSubs[TAB_3] = findViewById(R.id.frame_lt);
		frameSubs[TAB_4] = findViewById(R.id.frame_wd);
		
		tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.tabbtn0:
					setCurrentTab(TAB_0);
					break;
				case R.id.tabbtn1:
					setCurrentTab(TAB_1);
					break;
				case R.id.tabbtn2:
					setCurrentTab(TAB_2);
					break;
				case R.id.tabbtn3:
					setCurrentTab(TAB_3);
					break;
				case R.id.tabbtn4:
					setCurrentTab(TAB_4);
					break;
				default:
					break;
				}
			}
		});
	}
	
	protected void setCurrentTab(int tab) {
		// Shows the new frame before hiding the old one; reselecting the current tab does nothing,
		// so freshTab does not run again.
		if (tab!=currentTab) {
			frameSubs[tab].setVisibility(View.VISIBLE);
			frameSubs[currentTab].setVisibility(View.INVISIBLE);
			currentTab = tab;
			
			FrameActivity.gotoTab = tab;
			
			//刷新
			if (tab == TAB_2) {
				freshTab(tab);
			}
			
		}
	}
	
	protected int getCurrentTab() {
		return this.currentTab;
	}
	
	protected void setTabNum(NumRadioButton tab, int num) {
		tab.setNum(num, R.drawable.msg_new);
	}
	
	protected void gotoTab(int tab) {
		tabBtns[tab].setChecked(true);
	}
	
	/**
	 * Empty here; setCurrentTab calls it only for TAB_2, so a subclass overrides it to reload that
	 * tab.
	 */
	protected void freshTab(int tab) {
		
	}

}
