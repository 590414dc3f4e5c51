/*
 * Shows new questions in two tabs, each with its own list view and adapter: agencyBtn loads
 * questions of type 3 and personBtn loads type 2. Each refresh loads that type through
 * FrameSubHelper1, fills in the sender names and shows that tab's list while hiding the other. It
 * then marks those questions as read in QuestionDao. A broadcast receiver reloads whichever tab is
 * checked; it is registered in onResume and unregistered in onPause, so it only refreshes while
 * the screen is in the foreground.
 */
package com.selmelia.wpchat.nbrrt.android.activity.dy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.dazzle.bigappleui.view.NumRadioButton;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.wpchat.nbrrt.android.BaseTitleActivity;
import com.selmelia.wpchat.nbrrt.android.R;
import com.selmelia.wpchat.nbrrt.android.activity.frame.helper.FrameSubHelper1;
import com.selmelia.wpchat.nbrrt.android.adapter.dy.FromStudentQuestionAdapter;
import com.selmelia.wpchat.nbrrt.android.db.dy.QuestionDao;
import com.selmelia.wpchat.nbrrt.android.entity.Account;
import com.selmelia.wpchat.nbrrt.android.entity.dy.Question;
import com.selmelia.wpchat.nbrrt.android.model.user.AccountModel;
import com.selmelia.wpchat.nbrrt.android.util.ArrayUtils;
import com.selmelia.wpchat.nbrrt.android.util.ReceiverUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 
 * 从学生处提的问题
 * 
 */
public class FromStudentQuestionActivity extends BaseTitleActivity {

	@InjectView(R.id.personBtn)
	private NumRadioButton personBtn;
	@InjectView(R.id.agencyBtn)
	private NumRadioButton agencyBtn;

	@InjectView(R.id.listView1)
	private ListView listView1;
	@InjectView(R.id.listView2)
	private ListView listView2;
	private FromStudentQuestionAdapter fromAgencyQuestionAdapter;
	private FromStudentQuestionAdapter fromStudentQuestionAdapter;
	private List<Question> fromAgencyQuestionList;
	private List<Question> fromStudentQuestionList;
	
	private BroadcastReceiver teacherHasStudentQuestionReceiver;

	@Override
	protected TitleBarWraper initTitle() {
		return new TitleBarWraper("新的问题", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.from_student_question);

		fromStudentQuestionList = new ArrayList<Question>();
		fromAgencyQuestionList = new ArrayList<Question>();

		initWidgits();
	}

	private void initWidgits() {
		// Checked before the listeners are attached, so no listener fires here; the explicit check
		// below does the first load.
		agencyBtn.setChecked(true);
		fromAgencyQuestionAdapter = new FromStudentQuestionAdapter(this, fromAgencyQuestionList, getLoginedUser());
		listView1.setDividerHeight(0);
		listView1.setAdapter(fromAgencyQuestionAdapter);

		fromStudentQuestionAdapter = new FromStudentQuestionAdapter(this, fromStudentQuestionList, getLoginedUser());
		listView2.setDividerHeight(0);
		listView2.setAdapter(fromStudentQuestionAdapter);

		if (personBtn.isChecked()) {
			refreshFromStudentQuestionList();
		} else if (agencyBtn.isChecked()) {
			refreshFromAgencyQuestionList();
		}

		// Reacts only when a button becomes checked, so unchecking the other tab does not trigger
		// a second load.
		personBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					refreshFromStudentQuestionList();
				}
			}
		});

		agencyBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					refreshFromAgencyQuestionList();
				}
			}
		});
		
		// Only created here, because onCreate runs before onResume, where the receiver is
		// registered for the "to.teacher.has.student.question" action.
		teacherHasStudentQuestionReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (personBtn.isChecked()) {
					refreshFromStudentQuestionList();
				} else if (agencyBtn.isChecked()) {
					refreshFromAgencyQuestionList();
				}
			}
		};
	}

	private void refreshFromAgencyQuestionList() {
		// Replaces the field with a freshly queried list; the adapter picks it up only through
		// notifyDataSetChanged below.
		fromAgencyQuestionList = FrameSubHelper1.getQuestionListByType(this, getLoginedUser(), 3);
		setFromAccountName(fromAgencyQuestionList);
		listView1.setVisibility(View.VISIBLE);
		listView2.setVisibility(View.GONE);

		fromAgencyQuestionAdapter.notifyDataSetChanged(fromAgencyQuestionList);
		// Runs after the list is shown, so the rows just loaded still display as unread this time;
		// the type passed is the same 3 used for the fetch.
		new QuestionDao().modifyUnreadToReadedByAccountIdAndType(getLoginedUser().getAccountId(), 20, 21, 3);
	}

	private void refreshFromStudentQuestionList() {
		fromStudentQuestionList = FrameSubHelper1.getQuestionListByType(this, getLoginedUser(), 2);
		setFromAccountName(fromStudentQuestionList);
		listView1.setVisibility(View.GONE);
		listView2.setVisibility(View.VISIBLE);

		fromStudentQuestionAdapter.notifyDataSetChanged(fromStudentQuestionList);
		new QuestionDao().modifyUnreadToReadedByAccountIdAndType(getLoginedUser().getAccountId(), 20, 21, 2);
	}

	/**
	 * Collects the distinct sender ids first, so each account is fetched once in a single batch
	 * call. For example, questions from a, a and b give the set {a, b} and one lookup. If b is not
	 * in the returned map, b's question gets an empty name rather than null.
	 */
	private void setFromAccountName(List<Question> fromQuestionList) {

		Set<String> accountId2Set = new HashSet<String>();
		for (Question question : fromQuestionList) {
			accountId2Set.add(question.getFromAccountId());
		}
		Map<String, Account> accountId2AccountMap = AccountModel.instance(this).getAccountUserMap(ArrayUtils.toArray(accountId2Set));

		for (Question question : fromQuestionList) {
			Account fromAccount = accountId2AccountMap.get(question.getFromAccountId());
			question.setFromAccountName(fromAccount == null ? "" : fromAccount.getRealName());
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, so each register is matched by exactly one
		// unregister.
		ReceiverUtils.unregisterReceiver(FromStudentQuestionActivity.this, teacherHasStudentQuestionReceiver);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		ReceiverUtils.registerReceiver(FromStudentQuestionActivity.this, teacherHasStudentQuestionReceiver, "to.teacher.has.student.question");
	}

}
