/*
 * Shows the phone's contacts with a live name filter. onCreate loads all contacts, sends their
 * phone numbers as one comma-joined string to GetPhoneStateTask, and on success writes back each
 * contact's type and optional account id, sorts the list by type and refreshes the adapter. Typing
 * in keyWord narrows the shown list by name, and clearBtn empties the filter. aeList is shared by
 * the task callback, the filter and the adapter.
 */
package com.selmelia.wpchat.nbrrt.android.activity.address;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.nbrrt.android.BaseTitleActivity;
import com.selmelia.wpchat.nbrrt.android.R;
import com.selmelia.wpchat.nbrrt.android.adapter.address.AddrListAdapter;
import com.selmelia.wpchat.nbrrt.android.asynctask.address.GetPhoneStateTask;
import com.selmelia.wpchat.nbrrt.android.content.address.ContentAddrUtils;
import com.selmelia.wpchat.nbrrt.android.content.address.helper.AddrEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 通讯录列表Activity
 */
public class AddrListActivity extends BaseTitleActivity {
	
	/**
	 * Assigned only in initWidgits; both the filter and the task callback use it.
	 */
	private AddrListAdapter addrListViewAdapter;
	
	@InjectView(R.id.addrListView)
	private ListView addrListView;
	
	@InjectView(R.id.noResult)
	private TextView noResult;
	
	@InjectView(R.id.keyWord)
	private EditText keyWord;
	
	@InjectView(R.id.clearBtn)
	private Button clearBtn;
	
	/**
	 * Every contact loaded in onCreate; the callback updates and re-sorts it in place, and the
	 * filter always searches it.
	 */
	private List<AddrEntity> aeList;
	
	@Override
	protected TitleBarWraper initTitle() {
		return new TitleBarWraper("查看通讯录", new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.addr_list);

		// Loaded before the request string is built, since the string holds every contact's phone.
		aeList = ContentAddrUtils.getAllContacts(this);
		
		// 查询本地类型
		StringBuilder sb = new StringBuilder();
		// Every phone is followed by a comma: phones 111 and 222 give "111,222,", which the next
		// step trims to "111,222".
		for (AddrEntity ae:aeList) {
			sb.append(ae.getPhone() + ",");
		}
		String addressStr = sb.toString();
		if(addressStr.endsWith(",")) {
			addressStr = addressStr.substring(0, addressStr.length() - 1);
		}
		
		// 调用接口判断手机号状态
		if(!Validators.isEmpty(addressStr)) {
			// The callback below uses addrListViewAdapter, which is only assigned in initWidgits
			// later in onCreate, so that call must stay in onCreate.
			GetPhoneStateTask task = new GetPhoneStateTask(this, true);
			task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<Map<String, String>>() {
				@Override
				public void successCallback(Result<Map<String, String>> result) {
					Map<String, String> phone2StateMap = result.getValue();
					
					for (AddrEntity ae:aeList) {
						// Each value is "type" or "type,accountId": "2,abc" sets type 2 and
						// account id "abc", while "2" sets only the type. Phones missing from the
						// map keep their current type.
						if(phone2StateMap.get(ae.getPhone()) != null) {
							String[] temp = phone2StateMap.get(ae.getPhone()).split(",");
							ae.setType(Integer.valueOf(temp[0]));
							
							if (temp.length > 1) {
								ae.setAccountId(temp[1]);
							}
						}
					}
					
					// 排序一下
					Collections.sort(aeList, new Comparator<AddrEntity>() {
						@Override
						public int compare(AddrEntity object1, AddrEntity object2) {
							return object1.getType() == object2.getType() ? 0
									: (object1.getType() > object2.getType() ? 1
											: -1);
						}
					});
					
					// Refreshes with the newly sorted aeList; a filter already typed is not
					// reapplied here.
					addrListViewAdapter.notifyDataSetChanged();
				}
			});
			task.execute(getLoginedUser(), addressStr);
		}
		
		
		initWidgits();
	}
	
	private void initWidgits() {
		// 为关键字添加监听事件
		keyWord.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence words, int start,
					int before, int count) {
				Log.d("wpchat", "SEARCH WORDS:" + words.toString());
				
				// Empty text restores the full list and hides both the clear button and the
				// no-result text.
				if (Validators.isEmpty(words.toString())) {
					clearBtn.setVisibility(View.INVISIBLE);
					noResult.setVisibility(View.GONE);
					addrListView.setVisibility(View.VISIBLE);
					addrListViewAdapter.notifyDataSetChanged(aeList);
				} else {

					clearBtn.setVisibility(View.VISIBLE);
					List<AddrEntity> searchList = new ArrayList<AddrEntity>();
					for (AddrEntity ae : aeList) {
						String name = ae.getName();
						// A plain case-sensitive substring test on the contact name, so "an"
						// matches "Jane" but not "ANNE".
						if (name.contains(words)) {
							searchList.add(ae);
						}
					}
					Log.d("wpchat", "SEARCH RESULT:searchList SIZE:" + searchList.size() + ";list SIZE:" + aeList.size());
					// Matches go to the adapter; no match hides the list and shows noResult
					// instead, leaving the adapter's content unchanged.
					if (searchList.size() > 0) {
						noResult.setVisibility(View.GONE);
						addrListView.setVisibility(View.VISIBLE);
						addrListViewAdapter.notifyDataSetChanged(searchList);
					} else {
						noResult.setVisibility(View.VISIBLE);
						addrListView.setVisibility(View.INVISIBLE);
					}
				
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// 清空查询框
		clearBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Setting empty text fires onTextChanged, which restores the full list.
				keyWord.setText("");
				clearBtn.setVisibility(View.INVISIBLE);
			}
		});

		// The adapter starts with the full contact list; the filter and the task callback change
		// what it shows later.
		addrListViewAdapter = new AddrListAdapter(this, aeList);
		addrListView.setAdapter(addrListViewAdapter);
	}

}
