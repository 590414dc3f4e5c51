/*
 * Shows one question's detail in one of two modes, chosen by the integer "type" extra, for the
 * question id passed in the intent. In the asker mode the question comes from QuestionDao and a
 * resend button runs RefreshQuestionTask, with a five-second throttle. In the teacher mode it
 * comes from QuestionTempDao and an answer button runs DealQuestionTask. On success the question
 * moves from the temp table to the main table with state 11. On failure the result code picks a
 * toast, a possible state update in the temp table and a tab to return to.
 */
package com.selmelia.wpchat.nbrrt.android.activity.dy;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskFailCallback;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.nbrrt.android.BaseTitleActivity;
import com.selmelia.wpchat.nbrrt.android.R;
import com.selmelia.wpchat.nbrrt.android.activity.ImageActivity;
import com.selmelia.wpchat.nbrrt.android.activity.frame.FrameActivity;
import com.selmelia.wpchat.nbrrt.android.asynctask.dy.message2.DealQuestionTask;
import com.selmelia.wpchat.nbrrt.android.asynctask.dy.message2.RefreshQuestionTask;
import com.selmelia.wpchat.nbrrt.android.db.dy.QuestionDao;
import com.selmelia.wpchat.nbrrt.android.db.dy.QuestionTempDao;
import com.selmelia.wpchat.nbrrt.android.entity.dy.Question;
import com.selmelia.wpchat.nbrrt.android.util.BitmapUtils;
import com.selmelia.wpchat.nbrrt.android.util.FriendlyTimeUtils;

/**
 * 问题详情activity
 */
public class QuestionDetailActivity extends BaseTitleActivity {

	/**
	 * Bound by view id through InjectView; the init methods read these only after onCreate has
	 * called setContentView with question_detail.
	 */
	@InjectView(R.id.name)
	private TextView name;
	@InjectView(R.id.time)
	private TextView time;
	@InjectView(R.id.questionTitle)
	private TextView questionTitle;
	@InjectView(R.id.questionPicImageView)
	private ImageView questionPicImageView;
	@InjectView(R.id.reSendBtn)
	private Button reSendBtn;
	@InjectView(R.id.answerBtn)
	private Button answerBtn;
	@InjectView(R.id.reSendTip)
	private TextView reSendTip;

	/**
	 * Intent extra key for the question id; callers must also put TYPE, or nothing is loaded.
	 */
	public static final String PRARM_QUESTIONID = "param.questionid";
	public static final String TYPE = "type";
	/** 查看自己提的问题，按questionid查询 */
	public final static int TYPE_BYSELF_BYQUESIONID = 1;
	/** 查看老师收到的问题，按questionid查询 */
	public final static int TYPE_BYTEACHER_BYQUESTION = 2;

	/**
	 * Holds -1 when the intent has no TYPE extra.
	 */
	private int type;
	private String questionId;

	/**
	 * Cleared on each accepted resend click and set back either 5000 ms after a successful refresh
	 * or at once on failure.
	 */
	private volatile boolean canReSend = true;
	/**
	 * Created with the activity and used only to post the delayed reset of canReSend.
	 */
	private final Handler handler = new Handler();

	/**
	 * Used by the failure callback in the teacher mode to record the new state;
	 * initByTeacherByQuestion shadows it with a local instance for its own lookup.
	 */
	private final QuestionTempDao questionTempDao = new QuestionTempDao();

	@Override
	protected TitleBarWraper initTitle() {
		return new TitleBarWraper("问题详情", new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_detail);

		// No default branch in the switch, so an unknown or missing type leaves the layout as
		// inflated, with no toast.
		type = getIntent().getIntExtra(TYPE, -1);
		questionId = getIntent().getStringExtra(PRARM_QUESTIONID);
		switch (type) {
			case TYPE_BYSELF_BYQUESIONID:
				initBySelfByQuestionId();
				break;
			case TYPE_BYTEACHER_BYQUESTION:
				initByTeacherByQuestion();
				break;
		}
	}

	
	private void initBySelfByQuestionId() {
		final QuestionDao questionDao = new QuestionDao();
		// The lookup is scoped to the logged-in account, so another user's question id returns
		// null here.
		final Question question = questionDao.getQuestionById(questionId, getLoginedUser().getAccountId());
		if(question == null) {
			ToastUtils.displayTextShort(this, "问题找不到啦");
		} else {
			// The asker is always the logged-in user in this mode, so the name comes from the
			// session and not from the question.
			name.setText(getLoginedUser().getRealName() + "问：");
			name.setVisibility(View.VISIBLE);
			time.setText(FriendlyTimeUtils.friendlyTime(question.getCreationTime()));
			questionTitle.setText(question.getText());
			// Both a positive picture count and a non-empty stored URL are required, though the
			// image is loaded from getRealPicUrl.
			if(question.getPicCount() > 0 && !Validators.isEmpty(question.getPicUrl())) {
				BitmapUtils.loadImg4QuestionUrl(QuestionDetailActivity.this, questionPicImageView, question.getRealPicUrl(), true);
				questionPicImageView.setVisibility(View.VISIBLE);
				questionPicImageView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(QuestionDetailActivity.this, ImageActivity.class);
						intent.putExtra("question.id", question.getId());
						intent.putExtra("param.show.type", 5);
						intent.putExtra("question.url", question.getRealPicUrl());
						QuestionDetailActivity.this.startActivity(intent);
					}
				});
			}
			reSendBtn.setVisibility(View.VISIBLE);
			reSendTip.setVisibility(View.VISIBLE);
			reSendBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Example: click sets the flag false, the refresh succeeds, and a second click
					// within 5 s only shows the wait toast. After a failure the next click is
					// accepted at once.
					if(!canReSend) {
						ToastUtils.displayTextShort(QuestionDetailActivity.this, "请勿频繁重新发送，5秒后重试");
					} else {
						canReSend = false;

						final RefreshQuestionTask refreshQuestionTask = new RefreshQuestionTask(QuestionDetailActivity.this);
						refreshQuestionTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<Object>() {
							public void successCallback(Result<Object> result) {
								// The 5 s window starts when the success callback runs, not at the
								// click.
								handler.postDelayed(new Runnable() {
									public void run() {
										canReSend = true;
									}
								}, 5000L);
								ToastUtils.displayTextShort(QuestionDetailActivity.this, "问题已重新发送，请耐心等待");
							}
						});
						refreshQuestionTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback<Object>() {
							public void failCallback(Result<Object> result) {
								canReSend = true;
								ToastUtils.displayTextShort(QuestionDetailActivity.this, result.getMessage());
							}
						});
						refreshQuestionTask.execute(questionId);
					}
				}
			});

			// 类型2、3或状态12的问题不显示重新发送
			if(2 == question.getType() || 3 == question.getType() || 12 == question.getState()) {
				reSendBtn.setVisibility(View.GONE);
				reSendTip.setVisibility(View.GONE);
			}

		}
	}
	
	private void initByTeacherByQuestion() {
		final QuestionTempDao questionTempDao = new QuestionTempDao();
		final Question question = questionTempDao.getQuestionById(questionId, getLoginedUser().getAccountId());
		if(question == null) {
			ToastUtils.displayTextShort(this, "问题找不到啦");
		} else {
			// A teacher sees the sender's name stored on the question rather than their own.
			name.setText(question.getFromAccountName() + "问：");
			name.setVisibility(View.VISIBLE);
			time.setText(FriendlyTimeUtils.friendlyTime(question.getCreationTime()));
			questionTitle.setText(question.getText());
			if(question.getPicCount() > 0 && !Validators.isEmpty(question.getPicUrl())) {
				BitmapUtils.loadImg4QuestionUrl(QuestionDetailActivity.this, questionPicImageView, question.getRealPicUrl(), true);
				questionPicImageView.setVisibility(View.VISIBLE);
				questionPicImageView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(QuestionDetailActivity.this, ImageActivity.class);
						intent.putExtra("question.id", question.getId());
						intent.putExtra("param.show.type", 5);
						intent.putExtra("question.url", question.getRealPicUrl());
						QuestionDetailActivity.this.startActivity(intent);
					}
				});
			}
			answerBtn.setVisibility(View.VISIBLE);
			answerBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					final DealQuestionTask dealQuestionTask = new DealQuestionTask(QuestionDetailActivity.this);
					// Re-reads the question from the temp table instead of using the one on
					// screen, then stores it in the main table with state 11 before removing it
					// from the temp table. The question is therefore in at least one table between
					// the two calls.
					dealQuestionTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<Integer>() {
						public void successCallback(Result<Integer> result) {
							ToastUtils.displayTextLong(QuestionDetailActivity.this, "抢答成功，正在带你去会话窗口");
							final QuestionTempDao questionTempDao = new QuestionTempDao();
							final QuestionDao questionDao = new QuestionDao();
							final Question tempQ = questionTempDao.getQuestionById(question.getId(), getLoginedUser().getAccountId());
							tempQ.setState(11);
							questionDao.addQuestion(tempQ);
							questionTempDao.removeQuestionById(tempQ.getId(), getLoginedUser().getAccountId());
							setGotoTabAndFinish(FrameActivity.TAB_0);
						}
					});
					dealQuestionTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback<Integer>() {
						public void failCallback(Result<Integer> result) {
							// The failure result carries a numeric code. Codes 5, 7 and 9 write a
							// new state to the temp table and return to TAB_1. Code 3 returns to
							// TAB_2 and 6 to TAB_0. Codes 4, 8 and any other value only show a
							// toast and keep this screen open.
							switch(result.getValue().intValue()) {
								case 3:
									ToastUtils.displayTextShort(QuestionDetailActivity.this, "你正在答疑问题数已超上限，带你去答疑列表结束一些会话吧");
									setGotoTabAndFinish(FrameActivity.TAB_2);
									break;
								case 4:
									ToastUtils.displayTextShort(QuestionDetailActivity.this, "创建会话出错");
									break;
								case 5:
									ToastUtils.displayTextShort(QuestionDetailActivity.this, "问题已被忽略，带你去看看别的问题");
									questionTempDao.modifyStateById(question.getId(), 12, getLoginedUser().getAccountId());
									question.setState(12);
									setGotoTabAndFinish(FrameActivity.TAB_1);
									break;
								case 6:
									ToastUtils.displayTextShort(QuestionDetailActivity.this, "你已抢占过该问题");
									setGotoTabAndFinish(FrameActivity.TAB_0);
									break;
								case 7:
									ToastUtils.displayTextShort(QuestionDetailActivity.this, "问题已被取消，带你去看看别的问题");
									questionTempDao.modifyStateById(question.getId(), 10, getLoginedUser().getAccountId());
									question.setState(10);
									setGotoTabAndFinish(FrameActivity.TAB_1);
									break;
								case 8:
									ToastUtils.displayTextShort(QuestionDetailActivity.this, "问题不存在");
									break;
								case 9:
									ToastUtils.displayTextShort(QuestionDetailActivity.this, "该问题已被别的老师抢答，带你去看看别的问题");
									// Unlike cases 5 and 7, only the stored row is updated here,
									// not the in-memory question, since the activity finishes
									// right after.
									questionTempDao.modifyStateById(question.getId(), 11, getLoginedUser().getAccountId());
									setGotoTabAndFinish(FrameActivity.TAB_1);
									break;
								default:
									ToastUtils.displayTextShort(QuestionDetailActivity.this, "抢答失败，问题未知状态");
							}
						}

					});
					// The task receives the logged-in user object followed by the question id.
					dealQuestionTask.execute(getLoginedUser(), question.getId());
				}
			});
			// 已取消或已被抢答的问题不显示抢答按钮
			if(10 == question.getState() || 11 == question.getState()) {
				answerBtn.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Stores the target tab in the static FrameActivity.gotoTab field before finishing, so the
	 * value is in place when this activity closes.
	 */
	private void setGotoTabAndFinish(int tab) {
		FrameActivity.gotoTab = tab;
		finish();
	}
}
