/*
 * Fetches the agencies available to the logged-in user and lists them, with a tip layout in place
 * of the list when the result is empty or the fetch fails. Rows are handled by AgencyListAdapter.
 * When a screen opened with REQUEST_ORDER_AGENCY returns RESULT_OK, this screen passes RESULT_OK
 * to its own caller and closes. A pick made deeper in the flow therefore closes the whole chain at
 * once.
 */
package com.selmelia.wpchat.nbrrt.android.activity.dy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskFailCallback;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.nbrrt.android.BaseTitleActivity;
import com.selmelia.wpchat.nbrrt.android.R;
import com.selmelia.wpchat.nbrrt.android.adapter.dy.AgencyListAdapter;
import com.selmelia.wpchat.nbrrt.android.asynctask.dy.GetOrderAgencysTask;
import com.selmelia.wpchat.nbrrt.android.entity.dy.Agency;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 名优教师列表
 * 
 */
public class AgencyListActivity extends BaseTitleActivity {

	@InjectView(R.id.agencyListView)
	private ListView agencyListView;

	@InjectView(R.id.noMessageTipLayout)
	private View noMessageTipLayout;

	@InjectView(R.id.noMessageTipTextView)
	private TextView noMessageTipTextView;

	/**
	 * Starts empty so the adapter has a list before the fetch; the success callback replaces this
	 * reference.
	 */
	private List<Agency> agencyList = new ArrayList<Agency>();

	private AgencyListAdapter agencyListAdapter;

	public static final int REQUEST_ORDER_AGENCY = 0x01;

	@Override
	protected TitleBarWraper initTitle() {
		return new TitleBarWraper("名优教师", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.select_agency);

		initWidgits();
	}

	private void initWidgits() {
		agencyListAdapter = new AgencyListAdapter(this, agencyList);
		agencyListView.setAdapter(agencyListAdapter);

		GetOrderAgencysTask getOrderAgencysTask = new GetOrderAgencysTask(this);
		getOrderAgencysTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<List<Agency>>() {
			@Override
			public void successCallback(Result<List<Agency>> result) {
				// Reassigns the field, so the adapter only sees the new list through the
				// notifyDataSetChanged overload that takes it. When the list is empty, the adapter
				// keeps its old empty list and the tip is shown.
				agencyList = result.getValue();
				if (!Validators.isEmpty(agencyList)) {
					agencyListAdapter.notifyDataSetChanged(agencyList);
				} else {
					noMessageTipLayout.setVisibility(View.VISIBLE);
					noMessageTipTextView.setText("没有名优教师，那去问问学霸吧");
				}
			}
		});
		// On failure the server message is toasted and the same tip as for an empty result is
		// shown.
		getOrderAgencysTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback<List<Agency>>() {
			@Override
			public void failCallback(Result<List<Agency>> result) {
				ToastUtils.displayTextShort(AgencyListActivity.this, result.getMessage());
				noMessageTipLayout.setVisibility(View.VISIBLE);
				noMessageTipTextView.setText("没有名优教师，那去问问学霸吧");
			}
		});
		// Both callbacks must be set before execute, and the task takes the logged-in user as its
		// only parameter.
		getOrderAgencysTask.execute(getLoginedUser());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK, and any other request code, are ignored, so the list stays
		// open.
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case REQUEST_ORDER_AGENCY:
				setResult(Activity.RESULT_OK);
				finish();
				break;

			default:
				break;
			}
		}
	}

}
