/*
 * Edits a single text value for a caller that passes a title and a starting text in the intent. On
 * confirm, the rules applied depend on the title: "昵称" must be non-empty and at most 10 by
 * StringUtil.getRealLength, "个人介绍" at most 50, and any other title is not checked. The accepted
 * text is put back under CONTENT and returned with RESULT_OK.
 */
package com.selmelia.wpchat.nbrrt.android.activity.profile;

import android.content.Context;
import android.os.Bundle;
import android.text.Selection;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.nbrrt.android.BaseTitleActivity;
import com.selmelia.wpchat.nbrrt.android.R;
import com.selmelia.wpchat.nbrrt.android.util.StringUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;

public class SubContentActivity extends BaseTitleActivity
{
	/**
	 * Intent keys shared with callers: TITLE selects the rules and CONTENT carries the text in
	 * both directions.
	 */
	public static final String TITLE = "title";
	public static final String CONTENT = "content";
	/**
	 * These titles must match the caller's TITLE extra exactly for the length rules to apply.
	 */
	private static final String REALNAME = "昵称";
	private static final String REMARK = "个人介绍";
	
	@InjectView(R.id.content)
	private EditText content;
	
	/**
	 * Set in initWidgits, and read on confirm to choose the validation rules.
	 */
	private String titleStr;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sub_content);
		
		//初始化标题栏
		initTitleBaseActivity();
		initWidgits();
	}
	
	@Override
	protected TitleBarWraper initTitle()
	{
		// The title text is null here and is filled in later by initWidgits from the TITLE extra.
		return new TitleBarWraper(null, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		}, "确定", new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String contentStr = content.getText().toString();
				
				//隐藏输入法
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				
				// A failed check returns early, so the activity stays open and no result is set.
				if(REALNAME.equals(titleStr)){
					if(StringUtils.isEmpty(contentStr)){
						ToastUtils.displayTextShort(SubContentActivity.this, "请输入昵称");
						return;
					}else{
						if(StringUtil.getRealLength(contentStr) > 10){
							ToastUtils.displayTextShort(SubContentActivity.this, "昵称不能超过10个字符，1个汉字为2个字符");
							return;
						}
					}
				}else if(REMARK.equals(titleStr)){
					// The remark is only limited in length, so an empty remark is accepted.
					if(StringUtil.getRealLength(contentStr) > 50){
						ToastUtils.displayTextShort(SubContentActivity.this, "个人介绍不能超过50个字符，1个汉字为2个字符");
						return;
					}
				}
				
				// Returns the launching intent with CONTENT overwritten by the edited text.
				getIntent().putExtra(CONTENT, contentStr);
				SubContentActivity.this.setResult(RESULT_OK, getIntent());
				SubContentActivity.this.finish();
			}
		});
	}
	
	private void initWidgits(){
		final String contextText = getIntent().getStringExtra(CONTENT);
		titleStr = getIntent().getStringExtra(TITLE);
		title.setText(titleStr);
		content.setText(contextText);
		
		Timer timer = new Timer();
		// Toggles the soft keyboard 200 ms after setup from a timer thread.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 200);
		
		// Moves the cursor to the end of the preset text. The check skips a null extra, which
		// would fail on length().
		if(!Validators.isEmpty(contextText)){
			Selection.setSelection(content.getText(), contextText.length());
		}
		
	}
}
