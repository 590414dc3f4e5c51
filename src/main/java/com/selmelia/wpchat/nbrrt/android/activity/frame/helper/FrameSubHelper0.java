/*
 * Wires a PullToRefreshListView of questions to GetQuestionTask requests: a pull-down fetches
 * newer questions and prepends them, and scrolling to the bottom fetches older ones and appends
 * them, each success passing the shared questionList to callback2. Both requests read the question
 * type id from preferences keyed by account id. A per-list flag stops overlapping load-more
 * requests, while the static isLoadMore, reset by each setup call, stops load-more once a request
 * returns nothing. showSoftInput separately shows or hides the keyboard.
 */
package com.selmelia.wpchat.nbrrt.android.activity.frame.helper;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dazzle.bigappleui.pull2refresh.PullToRefreshListView;
import com.dazzle.bigappleui.utils.DateUtils;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskFailCallback;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskResultNullCallback;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;
import com.selmelia.wpchat.nbrrt.android.R;
import com.selmelia.wpchat.nbrrt.android.asynctask.dy.message2.GetQuestionTask;
import com.selmelia.wpchat.nbrrt.android.entity.LoginedUser;
import com.selmelia.wpchat.nbrrt.android.entity.dy.Question;
import com.selmelia.wpchat.nbrrt.android.interfaces.Callback2;

import java.util.Date;
import java.util.List;

public abstract class FrameSubHelper0 {
	public static void initPullToRefreshListView(final Context context,
			final LoginedUser loginedUser,
			final PullToRefreshListView listView,
			final Callback2 callback2,
			final List<Question> questionList) {
		// Resets the static switch, so a new setup re-enables load-more even after an earlier list
		// ran out.
		isLoadMore = true;
		final View pull2refresh_footer = LayoutInflater.from(context).inflate(
				R.layout.pull2refresh_footer, null);
		final TextView pull2refresh_footer_textview = (TextView) pull2refresh_footer.findViewById(R.id.pull2refresh_footer_textview);
		final ProgressBar pull2refresh_footer_progress = (ProgressBar) pull2refresh_footer.findViewById(R.id.pull2refresh_footer_progressbar);
		listView.addFooterView(pull2refresh_footer);
		// Set while a load-more request for this list is running.
		final boolean[] loadingMore = { false };
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				final GetQuestionTask getQuestionTask = new GetQuestionTask(
						context);
				getQuestionTask.setShowProgressDialog(false);
				getQuestionTask
				.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<List<Question>>() {
					@Override
					public void successCallback(
							Result<List<Question>> result) {
						List<Question> qList = result.getValue();
						if (qList!=null) {
							// Inserting from the end at index 0 keeps the server order at the top:
							// qList [a, b] puts b then a at 0, so the list starts a, b, then the
							// old items.
							for (int i = qList.size()-1; i >= 0; i--) {
								questionList.add(0, qList.get(i));
							}
							callback2.callback(questionList);
						}
						// Runs even when qList is null, so the spinner stops and the label shows
						// the current time in either case.
						listView.onRefreshComplete("最新更新："
								+ DateUtils.date2StringBySecond(new Date()));
					}
				});
				getQuestionTask
				.setAsyncTaskFailCallback(new AsyncTaskFailCallback<List<Question>>() {
					@Override
					public void failCallback(Result<List<Question>> result) {
						listView.onRefreshComplete();
					}
				});
				getQuestionTask
				.setAsyncTaskResultNullCallback(new AsyncTaskResultNullCallback() {
					@Override
					public void resultNullCallback() {
						ToastUtils.displayTextShort(context, "无网络连接");
						listView.onRefreshComplete();
					}
				});
				String getTypeIdStr = (String) PreferenceModel
						.instance(context)
						.getSystemProperties(
								"get.question.typeid"
										+ loginedUser.getAccountId(),
										null, Types.STRING); // 问题类型
				// An empty list asks with no time and the first code; otherwise it sends the
				// creation time of item 0, the newest, with the second code. Without a stored type
				// id a fixed default string is sent.
				getQuestionTask.execute(loginedUser,
						getTypeIdStr == null ? "00000000000000000000000000000000" : getTypeIdStr,
								Validators.isEmpty(questionList) ? 1 : 2,
										Validators.isEmpty(questionList) ? null : questionList
												.get(0).getCreationTime(), loginedUser.getAccountCode()); // type
				// 1：刷新 ；2：下拉
				// 3：上拉
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view,
					int scrollState) {
				// Forwarded first so the list's own pull-to-refresh handling still sees each
				// scroll state change.
				listView.onScrollStateChanged(view, scrollState);

				// 上拉获取更多
				if (isLoadMore) {
					boolean scrollEnd = false;
					switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						// Load-more fires only once scrolling stops with the last row visible and
						// not every row fitting on screen: with 25 rows, last visible position 24
						// and 10 visible, it fires; with 8 rows all visible it does not.
						if (view.getLastVisiblePosition() == view.getCount() - 1
						&&listView.getVisibleItemCount()!=view.getCount()) {
							scrollEnd = true;
							if (pull2refresh_footer.getVisibility()!=View.VISIBLE) {
								pull2refresh_footer.setVisibility(View.VISIBLE);
							}
						}
						break;
					default:
						break;
					}

					// Each of the three callbacks clears the per-list flag, so after a failure or
					// a missing network the next scroll-end retries.
					if (scrollEnd && !loadingMore[0]) {
						loadingMore[0] = true;

						pull2refresh_footer_textview.setText("努力加载中...");
						pull2refresh_footer_progress.setVisibility(View.VISIBLE);

						String getTypeIdStr = (String) PreferenceModel
								.instance(context)
								.getSystemProperties(
										"get.question.typeid"
												+ loginedUser.getAccountId(),
												null, Types.STRING); // 问题类型
						final GetQuestionTask getQuestionTask = new GetQuestionTask(
								context);
						getQuestionTask.setShowProgressDialog(false);
						getQuestionTask
						.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<List<Question>>() {
							@Override
							public void successCallback(
									Result<List<Question>> result) {
								List<Question> qList = result.getValue();
								if (!Validators.isEmpty(qList)) {
									// Appends in server order after the current last item.
									for (int i = 0, n = qList.size()-1; i <= n; i++) {
										questionList.add(qList.get(i));
									}
									
									callback2.callback(questionList);
									pull2refresh_footer_textview.setText("下滑加载更多");
								} else {
									pull2refresh_footer_textview.setText("没有更多问题啦");
									// An empty page turns load-more off for every list until
									// initPullToRefreshListView runs again.
									isLoadMore = false;
								}
								pull2refresh_footer_progress.setVisibility(View.GONE);
								loadingMore[0] = false;
							}
						});
						getQuestionTask
						.setAsyncTaskFailCallback(new AsyncTaskFailCallback<List<Question>>() {
							@Override
							public void failCallback(
									Result<List<Question>> result) {
								loadingMore[0] = false;
								pull2refresh_footer_progress.setVisibility(View.GONE);
								pull2refresh_footer_textview.setText("下滑加载更多");
							}
						});
						getQuestionTask
						.setAsyncTaskResultNullCallback(new AsyncTaskResultNullCallback() {
							@Override
							public void resultNullCallback() {
								ToastUtils.displayTextShort(context,
										"没有网络连接");
								loadingMore[0] = false;
								pull2refresh_footer_progress.setVisibility(View.GONE);
								pull2refresh_footer_textview.setText("下滑加载更多");
							}
						});
						getQuestionTask
						.execute(
								loginedUser,
								getTypeIdStr == null ? "00000000000000000000000000000000" : getTypeIdStr,
										Validators.isEmpty(questionList) ? 1 : 3,
												Validators
												.isEmpty(questionList) ? null
														: questionList.get(
																questionList
																.size() - 1)
																.getCreationTime(),
																loginedUser
																.getAccountCode()); // type
						// 1：刷新 ；2：下拉
						// 3：上拉

					}
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				listView.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
				// Hides the footer when everything fits, matching the scroll-end check that skips
				// load-more in that case.
				if (visibleItemCount == totalItemCount) {
					pull2refresh_footer.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	/**
	 * When hiding, the window's token is used rather than editText, so editText matters only for
	 * showing.
	 */
	public static void showSoftInput(Activity activity, EditText editText,
			boolean isShow) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (isShow) {
			imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		} else {
			imm.hideSoftInputFromWindow(activity.getWindow().getDecorView()
					.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * Static, so shared by every list set up through this class; each scroll listener reads it,
	 * and only an empty load-more page clears it.
	 */
	private static boolean isLoadMore = true;

}
