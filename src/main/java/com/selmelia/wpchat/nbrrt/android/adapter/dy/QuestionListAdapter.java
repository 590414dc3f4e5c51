/*
 * Lists questions with a per-row grab button whose label, look and handler depend on the
 * question's state, and opens QuestionDetailActivity when a row is tapped. getView inflates or
 * reuses a row and caches its views in a ViewHolder; initItem then binds them. A successful grab
 * through DealQuestionTask copies the question from QuestionTempDao into QuestionDao with state 11
 * and deletes the temp record. A failure may write a new state to both the temp table and the
 * in-memory question, then redraw so the button changes.
 */
package com.selmelia.wpchat.nbrrt.android.adapter.dy;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskFailCallback;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.wpchat.nbrrt.android.R;
import com.selmelia.wpchat.nbrrt.android.activity.dy.QuestionDetailActivity;
import com.selmelia.wpchat.nbrrt.android.adapter.MBaseAdapter;
import com.selmelia.wpchat.nbrrt.android.asynctask.dy.message2.DealQuestionTask;
import com.selmelia.wpchat.nbrrt.android.db.dy.QuestionDao;
import com.selmelia.wpchat.nbrrt.android.db.dy.QuestionTempDao;
import com.selmelia.wpchat.nbrrt.android.entity.LoginedUser;
import com.selmelia.wpchat.nbrrt.android.entity.dy.Question;
import com.selmelia.wpchat.nbrrt.android.util.FriendlyTimeUtils;

import java.util.List;

public class QuestionListAdapter extends MBaseAdapter {
    private final Context context;
    private List<Question> questionList;
    private final LoginedUser loginedUser;

    /**
     * Cached on each row view through setTag so findViewById runs only when a row is first
     * inflated.
     */
    class ViewHolder {
        View itemBgLayout;
        TextView questionTitle;
        Button questionBtn;
        TextView name;
        TextView time;
        TextView money;
        ImageView questionPicImageView;


    }

    public QuestionListAdapter(Context context, List<Question> questionList,
                               LoginedUser loginedUser) {
        this.context = context;
        this.questionList = questionList;
        this.loginedUser = loginedUser;
    }

    /**
     * Called on every getView, so every listener and the button state are reset for the question
     * now at this position.
     */
    private void initItem(ViewHolder viewHolder, int position) {
        final Question question = questionList.get(position);
        viewHolder.itemBgLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, QuestionDetailActivity.class);
                // The detail screen gets type 2 and the question id under the extra keys it reads.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.putExtra("type", 2);
                intent.putExtra("param.questionid", question.getId());
                context.startActivity(intent);
            }
        });

        // Only the picture's visibility depends on the picture count; the title is set the same
        // way in both branches.
        if (question.getPicCount() > 0) {
            viewHolder.questionPicImageView.setVisibility(View.VISIBLE);
            viewHolder.questionTitle.setText(question.getText());
        } else {
            viewHolder.questionPicImageView.setVisibility(View.GONE);
            viewHolder.questionTitle.setText(question.getText());
        }
        // Integer division truncates, so an amount of 250 shows as 2 and 99 shows as 0.
        viewHolder.money.setText(String.valueOf(question.getAmount()/100));
        viewHolder.name.setText("提问者：" + question.getFromAccountName());
        viewHolder.time.setText(FriendlyTimeUtils.friendlyTime2(question.getCreationTime()));

        // Only state 0 gets an active grab button; any other state falls through to one of the two
        // disabled labels below.
        if (question.getState() == 0) {
            viewHolder.questionBtn.setText("抢答");
            viewHolder.questionBtn.setBackgroundResource(R.drawable.btn_to_answer);
            viewHolder.questionBtn.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    DealQuestionTask dealQuestionTask = new DealQuestionTask(context);
                    dealQuestionTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<Integer>() {

                        @Override
                        public void successCallback(Result<Integer> result) {
                            ToastUtils.displayTextShort(context, "抢答成功，正在带你去会话窗口");
                            // move the question from the temp table into the question table
                            QuestionTempDao questionTempDao = new QuestionTempDao();
                            // The temp record is looked up again here instead of using the row
                            // object, and given state 11 before being added to QuestionDao.
                            Question tempQ = questionTempDao.getQuestionById(question.getId(), loginedUser.getAccountId());
                            tempQ.setState(11);
                            new QuestionDao().addQuestionInNotExists(tempQ);
                            questionTempDao.removeQuestionById(tempQ.getId(), loginedUser.getAccountId());

                        }
                    });
                    dealQuestionTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback<Integer>() {

                        @Override
                        public void failCallback(Result<Integer> result) {
                            // Codes 3, 4 and any unknown code only show a toast and leave the row
                            // unchanged.
                            switch (result.getValue()) {
                                case 3:
                                    ToastUtils.displayTextShort(context, "你正在答疑问题数已超上限，带你去答疑列表结束一些会话吧");
                                    break;
                                case 4:
                                    ToastUtils.displayTextShort(context, "创建会话出错");
                                    break;
                                case 5:
                                    ToastUtils.displayTextShort(context, "问题已被忽略，带你去看看别的问题");
                                    // State 12 is neither 0 nor 10, so after the redraw the button
                                    // shows the taken label.
                                    new QuestionTempDao().modifyStateById(question.getId(), 12, loginedUser.getAccountId());
                                    question.setState(12);
                                    notifyDataSetChanged();
                                    break;
                                case 6:
                                    ToastUtils.displayTextShort(context, "你已抢占过该问题");
                                    // No state changes here or for code 8, so the redraw keeps the
                                    // row's grab button active.
                                    notifyDataSetChanged();
                                    break;
                                case 7:
                                    ToastUtils.displayTextShort(context, "问题已被取消，带你去看看别的问题");
                                    // With state 10 the redraw shows the cancelled label.
                                    new QuestionTempDao().modifyStateById(question.getId(), 10, loginedUser.getAccountId());
                                    question.setState(10);
                                    notifyDataSetChanged();
                                    break;
                                case 8:
                                    ToastUtils.displayTextShort(context, "问题不存在");
                                    notifyDataSetChanged();
                                    break;
                                case 9:
                                    ToastUtils.displayTextShort(context, "该问题已被别的老师抢答，带你去看看别的问题");
                                    // The local table and the in-memory row are both set to 11 so
                                    // the row redraws as taken without a reload.
                                    new QuestionTempDao().modifyStateById(question.getId(), 11, loginedUser.getAccountId());
                                    question.setState(11);
                                    notifyDataSetChanged();
                                    break;
                                default:
                                    ToastUtils.displayTextShort(context, "抢答失败，问题未知状态");
                                    break;
                            }
                        }
                    });
                    dealQuestionTask.execute(loginedUser, question.getId());
                }
            });

        } else {
            // Both disabled states clear the click listener so a recycled row keeps no grab
            // handler from a question it showed before.
            if (10 == question.getState()) {
                viewHolder.questionBtn.setText("已取消");
                viewHolder.questionBtn.setBackgroundResource(R.drawable.btn_qd_inoperable);
                viewHolder.questionBtn.setOnClickListener(null);
            } else {
                viewHolder.questionBtn.setText("已被抢");
                viewHolder.questionBtn.setBackgroundResource(R.drawable.btn_qd_inoperable);
                viewHolder.questionBtn.setOnClickListener(null);
            }
        }
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated and its views cached only when no recycled view is offered;
        // otherwise the holder comes back from the tag.
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_qustion_item, null);
            viewHolder = new ViewHolder();
            viewHolder.itemBgLayout = convertView.findViewById(R.id.itemBgLayout);
            viewHolder.questionPicImageView = (ImageView) convertView.findViewById(R.id.questionPicImageView);
            viewHolder.questionTitle = (TextView) convertView.findViewById(R.id.questionTitle);
            viewHolder.questionBtn = (Button) convertView.findViewById(R.id.questionBtn);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.time = (TextView) convertView.findViewById(R.id.time);
            viewHolder.money = (TextView) convertView.findViewById(R.id.money);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        initItem(viewHolder, position);

        return convertView;
    }

    @Override
    public int getCount() {
        return questionList.size();
    }

    /**
     * Swaps in the new list reference so getCount and initItem read it from the next redraw on.
     */
    public void notifyDataSetChanged(List<Question> questionList) {
        this.questionList = questionList;
        super.notifyDataSetChanged();
    }
}
