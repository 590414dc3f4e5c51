/*
 * Shows a list of questions sent to the logged-in account, each row with an accept and a reject
 * button, and keeps the list, the local QuestionDao table and the screen in step with the server's
 * answer. Accept runs DealQuestionTask; reject runs IgnoreQuestionTask for type 2 questions and
 * removes type 3 questions only locally. Most outcomes end in deleteQuestionRefresh, which drops
 * the row from the shared list and redraws. Some outcomes also store a tab number in
 * FrameActivity.gotoTab and finish the hosting activity through setGotoTabAndFinish.
 */
package com.selmelia.wpchat.nbrrt.android.adapter.dy;

import android.app.Activity;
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
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.nbrrt.android.R;
import com.selmelia.wpchat.nbrrt.android.activity.ImageActivity;
import com.selmelia.wpchat.nbrrt.android.activity.frame.FrameActivity;
import com.selmelia.wpchat.nbrrt.android.adapter.MBaseAdapter;
import com.selmelia.wpchat.nbrrt.android.asynctask.dy.message2.DealQuestionTask;
import com.selmelia.wpchat.nbrrt.android.asynctask.dy.message2.IgnoreQuestionTask;
import com.selmelia.wpchat.nbrrt.android.db.dy.QuestionDao;
import com.selmelia.wpchat.nbrrt.android.entity.LoginedUser;
import com.selmelia.wpchat.nbrrt.android.entity.dy.Question;
import com.selmelia.wpchat.nbrrt.android.util.BitmapUtils;
import com.selmelia.wpchat.nbrrt.android.util.FriendlyTimeUtils;

import java.util.Iterator;
import java.util.List;

public class FromStudentQuestionAdapter extends MBaseAdapter {
    /**
     * Held as an Activity rather than a plain Context because the adapter both starts
     * ImageActivity and finishes this screen.
     */
    private final Activity context;
    /**
     * The caller's list reference is kept, so rows removed in deleteQuestionRefresh disappear from
     * the caller's list too; notifyDataSetChanged(List) swaps in a new reference.
     */
    private List<Question> questionList;
    private final LoginedUser loginedUser;

    public FromStudentQuestionAdapter(Activity context, List<Question> questionList,
                                      LoginedUser loginedUser) {
        this.context = context;
        this.questionList = questionList;
        this.loginedUser = loginedUser;
    }

    /**
     * There is no view holder, so the six views are looked up on every call. Every listener is
     * bound again on every call, so a recycled row always acts on the question at the current
     * position and not the one it last showed.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_fromstudentquestion_item,
                    null);
        }

        TextView name = (TextView) convertView.findViewById(R.id.name);
        TextView time = (TextView) convertView.findViewById(R.id.time);
        TextView title = (TextView) convertView.findViewById(R.id.title);
        ImageView pic = (ImageView) convertView.findViewById(R.id.pic);
        Button acceptBtn = (Button) convertView.findViewById(R.id.acceptBtn);
        Button rejectBtn = (Button) convertView.findViewById(R.id.rejectBtn);

        // Final so the click listeners and task callbacks below can capture this row's question.
        final Question question = questionList.get(position);
        // An empty asker name shows the fallback label instead of leaving the prefix bare.
        if (Validators.isEmpty(question.getFromAccountName())) {
            name.setText("提问者：未知");
        } else {
            name.setText("提问者：" + question.getFromAccountName());
        }

        time.setText(FriendlyTimeUtils.friendlyTime2(question.getCreationTime()));
        title.setText(question.getText());

        // Both branches set visibility because a recycled row may still carry the previous row's
        // picture state.
        if (question.getPicCount() > 0) {
            pic.setVisibility(View.VISIBLE);
            BitmapUtils.loadImg4Url(context, pic, question.getRealPicUrl());
            pic.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(context, ImageActivity.class);
                    // ImageActivity gets the question id, a show type of 5 and the same picture
                    // URL loaded into the thumbnail.
                    intent.putExtra("question.id", question.getId());
                    intent.putExtra("param.show.type", 5);
                    intent.putExtra("question.url", question.getRealPicUrl());
                    context.startActivity(intent);
                }
            });
        } else {
            pic.setVisibility(View.GONE);
        }

        // The task is given the logged-in user and the question id, and its result decides what
        // happens to the row and the screen.
        acceptBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                DealQuestionTask dealQuestionTask = new DealQuestionTask(context);
                dealQuestionTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<Integer>() {

                    @Override
                    public void successCallback(Result<Integer> result) {
                        //修改为接受答疑状态
                        new QuestionDao().modifyStateById(question.getId(), 11, loginedUser.getAccountId());
                        // The local record is kept with its new state; only the in-memory row is
                        // dropped before moving to TAB_2.
                        deleteQuestionRefresh(question.getId());
                        ToastUtils.displayTextLong(context, "接受答疑成功，正在带你去会话窗口");

                        setGotoTabAndFinish(context, FrameActivity.TAB_2);
                    }
                });
                dealQuestionTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback<Integer>() {

                    @Override
                    public void failCallback(Result<Integer> result) {
                        // Codes 5, 7, 8 and 9 delete the record from QuestionDao and the list.
                        // Code 6 drops the row from the list only and moves to TAB_2. Code 3 moves
                        // to TAB_2 and keeps the row. Code 4 and any other code only show a toast.
                        switch (result.getValue()) {
                            case 3:
                                ToastUtils.displayTextShort(context, "你正在答疑问题数已超上限，带你去答疑列表结束一些会话吧");
                                setGotoTabAndFinish(context, FrameActivity.TAB_2);
                                break;
                            case 4:
                                ToastUtils.displayTextShort(context, "创建会话出错");
                                break;
                            case 5:
                                ToastUtils.displayTextShort(context, "问题已被忽略，带你去看看别的问题");
                                new QuestionDao().removeQuestionById(question.getId(), loginedUser.getAccountId());
                                deleteQuestionRefresh(question.getId());
                                break;
                            case 6:
                                ToastUtils.displayTextShort(context, "你已抢占过该问题");
                                // Unlike codes 5, 7, 8 and 9, the local record stays in
                                // QuestionDao here; only the visible row goes.
                                deleteQuestionRefresh(question.getId());
                                setGotoTabAndFinish(context, FrameActivity.TAB_2);
                                break;
                            case 7:
                                ToastUtils.displayTextShort(context, "问题已被取消，带你去看看别的问题");
                                new QuestionDao().removeQuestionById(question.getId(), loginedUser.getAccountId());
                                deleteQuestionRefresh(question.getId());
                                break;
                            case 8:
                                ToastUtils.displayTextShort(context, "问题不存在");
                                new QuestionDao().removeQuestionById(question.getId(), loginedUser.getAccountId());
                                deleteQuestionRefresh(question.getId());
                                break;
                            case 9:
                                ToastUtils.displayTextShort(context, "该问题已被别的老师抢答，带你去看看别的问题");
                                new QuestionDao().removeQuestionById(question.getId(), loginedUser.getAccountId());
                                deleteQuestionRefresh(question.getId());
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
        rejectBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // type 2 is ignored on the server, type 3 only locally
                if (question.getType() == 2) {
                    // The row is removed only after the server reports back, in either callback.
                    IgnoreQuestionTask ignoreQuestionTask = new IgnoreQuestionTask(context);
                    ignoreQuestionTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<Integer>() {

                        @Override
                        public void successCallback(Result<Integer> result) {
                            ToastUtils.displayTextShort(context, "你已忽略该提问");
                            new QuestionDao().removeQuestionById(question.getId(), loginedUser.getAccountId());
                            deleteQuestionRefresh(question.getId());
                        }
                    });

                    ignoreQuestionTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback<Integer>() {

                        @Override
                        public void failCallback(Result<Integer> result) {
                            // Each known code shows its own toast; the removal rule comes after
                            // the switch.
                            switch (result.getValue()) {
                                case 3:
                                    ToastUtils.displayTextShort(context, "问题不存在");
                                    break;
                                case 4:
                                    ToastUtils.displayTextShort(context, "问题已经被抢答");
                                    break;
                                case 5:
                                    ToastUtils.displayTextShort(context, "问题已经被取消");
                                    break;
                                case 6:
                                    ToastUtils.displayTextShort(context, "问题已经被忽略");
                                    break;
                                default:
                                    ToastUtils.displayTextShort(context, "忽略失败，问题为未知状态");
                                    break;
                            }

                            // Every failure code except 2 removes the question from QuestionDao
                            // and the list. A row the server reports as missing, taken, cancelled
                            // or already ignored therefore leaves the list, while code 2 keeps it
                            // for another try.
                            if (result.getValue() != 2) {
                                new QuestionDao().removeQuestionById(question.getId(), loginedUser.getAccountId());
                                deleteQuestionRefresh(question.getId());
                            }

                        }
                    });
                    // The server call is given the question id and the asker's account id.
                    ignoreQuestionTask.execute(question.getId(), question.getFromAccountId());
                } else if (question.getType() == 3) {
                    // No server call for type 3. A question of any other type makes the reject
                    // button do nothing.
                    new QuestionDao().removeQuestionById(question.getId(), loginedUser.getAccountId());
                    deleteQuestionRefresh(question.getId());
                }

            }
        });
        return convertView;
    }

    @Override
    public int getCount() {
        return questionList.size();
    }

    /**
     * Removes only the first row whose id equals questionId, using the iterator's remove so the
     * loop's iteration stays valid. For rows with ids a, b, c, removing b leaves a, c and getCount
     * drops to 2. A later duplicate of the same id stays. If nothing matches, the list is
     * unchanged but still redrawn.
     */
    private void deleteQuestionRefresh(String questionId) {
        Iterator<Question> iter = questionList.iterator();
        while (iter.hasNext()) {
            Question q = iter.next();
            if (questionId.equals(q.getId())) {
                iter.remove();
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Later removals in deleteQuestionRefresh act on this new list, not the old one.
     */
    public void notifyDataSetChanged(List<Question> questionList) {
        this.questionList = questionList;
        notifyDataSetChanged();
    }

    /**
     * The tab number is written to a static field, so it outlives the activity finished on the
     * next line.
     */
    private void setGotoTabAndFinish(Activity context, int tab) {
        FrameActivity.gotoTab = tab;
        context.finish();
    }

}
