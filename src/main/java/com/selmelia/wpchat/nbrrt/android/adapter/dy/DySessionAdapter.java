/*
 * Builds the rows of a list that mixes an entry row for new questions, answering sessions and the
 * user's own questions, each chosen by the item's type code. Type 3 gets a plain row that opens
 * the incoming-question screen. Types 1 and 2 wrap their row in a SwipeView, whose hidden panel
 * forwards taps to the row's long-click handler, so swiping and long-pressing lead to the same
 * deletion rules. Type 1 rows open a chat, and deletion is handed to delDySessionListener. Type 2
 * rows open question details and run CancelQuestionTask, whose callbacks update the balance, the
 * local database, picture files and the shared item list before refreshing the list.
 */
package com.selmelia.wpchat.nbrrt.android.adapter.dy;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dazzle.bigappleui.view.SwipeView;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskFailCallback;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.io.FileUtils;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.nbrrt.android.R;
import com.selmelia.wpchat.nbrrt.android.activity.dy.DyChatActivity;
import com.selmelia.wpchat.nbrrt.android.activity.dy.FromStudentQuestionActivity;
import com.selmelia.wpchat.nbrrt.android.activity.dy.QuestionDetailActivity;
import com.selmelia.wpchat.nbrrt.android.adapter.MBaseAdapter;
import com.selmelia.wpchat.nbrrt.android.asynctask.dy.message2.CancelQuestionTask;
import com.selmelia.wpchat.nbrrt.android.db.dy.QuestionDao;
import com.selmelia.wpchat.nbrrt.android.entity.LoginedUser;
import com.selmelia.wpchat.nbrrt.android.entity.dy.DySessionItem;
import com.selmelia.wpchat.nbrrt.android.entity.dy.MsgListDy;
import com.selmelia.wpchat.nbrrt.android.entity.dy.Question;
import com.selmelia.wpchat.nbrrt.android.interfaces.Callback2;
import com.selmelia.wpchat.nbrrt.android.model.user.AccountModel;
import com.selmelia.wpchat.nbrrt.android.util.AlertDialogUtils;
import com.selmelia.wpchat.nbrrt.android.util.BitmapUtils;
import com.selmelia.wpchat.nbrrt.android.util.FriendlyTimeUtils;
import com.selmelia.wpchat.nbrrt.android.util.ImageUtils;

import java.util.List;

public class DySessionAdapter extends MBaseAdapter {
    /**
     * Used both to inflate rows and to start activities, so it must be able to start activities
     * from outside the adapter.
     */
    private final Context             context;
    /**
     * The caller's list, stored by reference: question removals below change it in place, and
     * getCount reads its size directly.
     */
    private final List<DySessionItem> dySessionItemList;
    /**
     * Receives the MsgListDy of a session the user chose to delete; it may be null, in which case
     * the choice does nothing.
     */
    private final Callback2           delDySessionListener;
    /**
     * Supplies the account id used to tell whether the user asked a question, to key local
     * database rows and to credit refunds.
     */
    private final LoginedUser         loginedUser;
    /**
     * Called with no arguments after a question has been removed locally following a successful
     * cancel; it may be null.
     */
    private final Callback2           delQuestionListener;

    /**
     * Only stores the references; nothing is copied or validated, so a null list fails later in
     * getCount or getView.
     */
    public DySessionAdapter(Context context, List<DySessionItem> dySessionItemList, Callback2 delDySessionListener, LoginedUser loginedUser,
                            Callback2 delQuestionListener){
        super();
        this.context = context;
        this.dySessionItemList = dySessionItemList;
        this.delDySessionListener = delDySessionListener;
        this.loginedUser = loginedUser;
        this.delQuestionListener = delQuestionListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so each call builds
        // fresh views and listeners bound to the item at this position.
        final DySessionItem dySessionItem = dySessionItemList.get(position);
        final Question question = dySessionItem.getQuestion();
        final MsgListDy msgListDy = dySessionItem.getMsgListDy();
        View view = null;
        View itemBgLayout = null;
        // Type 3 is the entry row for incoming questions; it is not wrapped in a SwipeView, so it
        // cannot be swiped to delete.
        if (3 == dySessionItem.getType()) {
            view = LayoutInflater.from(context).inflate(R.layout.listview_newquestion_item, null);
            itemBgLayout = view.findViewById(R.id.itemBgLayout);
            ImageView unreadNumImageView = (ImageView) view.findViewById(R.id.unreadNumImageView);
            itemBgLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(context, FromStudentQuestionActivity.class);
                    // FLAG_ACTIVITY_NO_USER_ACTION keeps the current activity from getting
                    // onUserLeaveHint for this launch, as in every launch from this adapter.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    context.startActivity(intent);
                }
            });

            // The badge is a bitmap drawn from the count; zero or a negative count hides it
            // instead.
            int unreadQuestion = dySessionItem.getUnreadNum();
            if (unreadQuestion > 0) {
                unreadNumImageView.setVisibility(View.VISIBLE);
                unreadNumImageView.setImageBitmap(ImageUtils.getUnreadBitmap(this.context.getResources(), unreadQuestion));
            } else {
                unreadNumImageView.setVisibility(View.GONE);
            }

        } else {

            View dySessionItemView = LayoutInflater.from(context).inflate(R.layout.listview_dysession_item, null);
            itemBgLayout = dySessionItemView.findViewById(R.id.itemBgLayout);
            ImageView unreadNumImageView = (ImageView) dySessionItemView.findViewById(R.id.unreadNumImageView);
            ImageView stateImageView = (ImageView) dySessionItemView.findViewById(R.id.stateImageView);
            TextView questionTitle = (TextView) dySessionItemView.findViewById(R.id.questionTitle);
            ImageView questionPicImageView = (ImageView) dySessionItemView.findViewById(R.id.questionPicImageView);

            TextView name = (TextView) dySessionItemView.findViewById(R.id.name);
            TextView time = (TextView) dySessionItemView.findViewById(R.id.time);

            // From here on, the returned view is the SwipeView wrapper rather than the inflated
            // row, with the row as its content.
            view = getSwipeView(dySessionItemView, msgListDy, itemBgLayout);
            final SwipeView swipeView = (SwipeView) view;
            // Type 1 rows read msgListDy without a null check, so these items must carry one.
            if (1 == dySessionItem.getType()) {

                // Swiping is turned off only for state 0, which keeps the delete panel hidden
                // while answering is still in progress.
                if (msgListDy.getState() == 0) {// 答疑中
                    stateImageView.setImageResource(R.drawable.icon_q_in);
                    swipeView.setCanSwipe(false);
                } else if (3 == msgListDy.getState() || 20 == msgListDy.getState()) { // 已取消
                    stateImageView.setImageResource(R.drawable.icon_q_cancel);
                } else {
                    stateImageView.setImageResource(R.drawable.icon_q_ok);
                }
                name.setText(dySessionItem.getName());
                time.setText(FriendlyTimeUtils.friendlyTime(msgListDy.getModifyTime()));
                itemBgLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // When the delete panel is open, the first tap only slides it closed; a
                        // second tap opens the chat.
                        if (swipeView.isShowBehind()) {
                            swipeView.showContent();
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(context, DyChatActivity.class);
                            // DyChatActivity receives the session id under the "session.id" key.
                            intent.putExtra("session.id", msgListDy.getSeesionId());
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                            context.startActivity(intent);
                        }
                    }
                });
                itemBgLayout.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        // The state alone decides whether deletion is offered. 20, 4 and 3 show a
                        // one-item delete dialog, and 0 blocks deletion until answering ends. For
                        // any other state, a comparison of the sender with the logged-in user
                        // picks the message. For example, state 1 with fromAccountId equal to the
                        // user's id asks the user to evaluate first.
                        switch (msgListDy.getState()) {
                            case 0: {
                                AlertDialogUtils.showAlert(context, "答疑中会话不能删除，请先结束答疑");
                                break;
                            }
                            case 20:
                            case 4:
                            case 3: {
                                AlertDialogUtils.showSingleItem(context, "删除答疑会话", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (delDySessionListener != null) {
                                            delDySessionListener.callback(msgListDy);
                                        }
                                    }
                                });
                                break;
                            }
                            default: {
                                if (msgListDy.getFromAccountId().equals(loginedUser.getAccountId())) {
                                    AlertDialogUtils.showAlert(context, "会话不能删除，请先评价答疑");
                                } else {
                                    AlertDialogUtils.showAlert(context, "会话不能删除，提问者还未评价");
                                }
                            }
                        }
                        // Returning true consumes the long press, so the click listener does not
                        // also fire.
                        return true;
                    }
                });
                // The picture view is only made visible here; because every row is freshly
                // inflated, its starting visibility comes from the layout.
                if (question != null) {
                    questionTitle.setText(question.getText());
                    if (question.getPicCount() > 0) {
                        BitmapUtils.loadImg4Url(context, questionPicImageView, question.getRealPicUrl());
                        questionPicImageView.setVisibility(View.VISIBLE);
                    }
                }

                int unreadNum = dySessionItem.getUnreadNum();
                if (unreadNum > 0) {
                    unreadNumImageView.setVisibility(View.VISIBLE);
                    unreadNumImageView.setImageBitmap(ImageUtils.getUnreadBitmap(this.context.getResources(), unreadNum));
                } else {
                    unreadNumImageView.setVisibility(View.GONE);
                }

            } else if (2 == dySessionItem.getType()) {

                // Type 2 rows read the question without a null check; state 12 shows the ignored
                // icon and any other state shows the waiting icon.
                if (12 == question.getState()) { // 提问被忽略
                    stateImageView.setImageResource(R.drawable.icon_q_no);
                } else {
                    stateImageView.setImageResource(R.drawable.icon_q_wait);
                }

                // The answerer label prefers the account name, falls back to the agency name, and
                // ends with a placeholder when both are empty.
                if (!Validators.isEmpty(question.getToAccountName())) {
                    name.setText("回答者：" + question.getToAccountName());
                } else if (!Validators.isEmpty(question.getToAgencyName())) {
                    name.setText("回答者：" + question.getToAgencyName());
                } else {
                    name.setText("回答者：暂无");
                }

                time.setText(FriendlyTimeUtils.friendlyTime(question.getCreationTime()));
                itemBgLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (swipeView.isShowBehind()) {
                            swipeView.showContent();
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(context, QuestionDetailActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                            intent.putExtra("type", 1);
                            // QuestionDetailActivity is opened with type 1 and the question id
                            // under "param.questionid".
                            intent.putExtra("param.questionid", question.getId());
                            context.startActivity(intent);
                        }
                    }
                });
                itemBgLayout.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        // The long press only shows a one-item dialog; the cancel task runs after
                        // the user picks that item.
                        AlertDialogUtils.showSingleItem(context, "删除问题", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CancelQuestionTask task = new CancelQuestionTask(context);
                                task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<String>() {

                                    @Override
                                    public void successCallback(Result<String> result) {
                                        // The success message is parsed as a decimal integer
                                        // amount and widened to long; this amount is credited to
                                        // the local balance of the logged-in account.
                                        long amount = Integer.parseInt(result.getMessage());
                                        AccountModel.instance(context).addBalanceByAccountId(loginedUser.getAccountId(), amount);
                                        // The "notice.to.modifybalance" broadcast lets other
                                        // components reload the changed balance.
                                        context.sendBroadcast(new Intent("notice.to.modifybalance"));
                                        // The local record and picture folder go first, then the
                                        // item leaves the shared list. notifyDataSetChanged
                                        // redraws the list without it before the listener is told.
                                        new QuestionDao().removeQuestionById(question.getId(), loginedUser.getAccountId());
                                        FileUtils.deleteFileOrDirectoryQuietly(ImageUtils.getQuestionPicSavePath(question.getId()));
                                        dySessionItemList.remove(dySessionItem);
                                        notifyDataSetChanged();
                                        if (delQuestionListener != null) {
                                            delQuestionListener.callback();
                                        }
                                    }
                                });
                                task.setAsyncTaskFailCallback(new AsyncTaskFailCallback<String>() {

                                    @Override
                                    public void failCallback(Result<String> result) {

                                        // The failure value is parsed as a status code. Code 4
                                        // marks the question ignored (state 12), code 6 marks it
                                        // taken (state 11), and both change the database and the
                                        // in-memory question. Code 5 removes it locally like a
                                        // success but with no refund and no listener call. Any
                                        // other code only shows a toast.
                                        switch (Integer.parseInt(result.getValue())) {
                                            case 4: {
                                                ToastUtils.displayTextShort(context, "删除问题失败，已经被忽略");
                                                new QuestionDao().modifyStateById(question.getId(), 12, loginedUser.getAccountId());
                                                question.setState(12);
                                                break;
                                            }
                                            case 5: {
                                                ToastUtils.displayTextShort(context, "删除问题失败，已经被取消");
                                                new QuestionDao().removeQuestionById(question.getId(), loginedUser.getAccountId());
                                                FileUtils.deleteFileOrDirectoryQuietly(ImageUtils.getQuestionPicSavePath(question.getId()));
                                                dySessionItemList.remove(dySessionItem);
                                                break;
                                            }
                                            case 6: {
                                                ToastUtils.displayTextShort(context, "删除问题失败，已经被抢答");
                                                new QuestionDao().modifyStateById(question.getId(), 11, loginedUser.getAccountId());
                                                question.setState(11);
                                                break;
                                            }
                                            default: {
                                                ToastUtils.displayTextShort(context, "删除问题失败，状态不详");
                                                break;
                                            }
                                        }

                                        // The refresh applies to every code; for example, after
                                        // code 4 sets state 12, the next getView for this item
                                        // shows the ignored icon.
                                        notifyDataSetChanged();
                                    }
                                });
                                // The question id is the task's only argument.
                                task.execute(question.getId());

                            }
                        });

                        return true;
                    }
                });
                if (question != null) {
                    questionTitle.setText(question.getText());
                    if (question.getPicCount() > 0) {
                        BitmapUtils.loadImg4Url(context, questionPicImageView, question.getRealPicUrl());
                        questionPicImageView.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                ((ViewGroup) dySessionItemView.getParent()).removeView(dySessionItemView);
                view = dySessionItemView;
            }

        }
        // For types 1 and 2 this is the SwipeView built above, and for type 3 the inflated entry
        // row.
        return view;
    }

    @Override
    public int getCount() {
        // The count comes straight from the shared list, so removals made elsewhere show only
        // after notifyDataSetChanged.
        return dySessionItemList.size();
    }

    /**
     * Wraps a row in a SwipeView whose behind panel is a delete layout, with the panel width taken
     * from a dimension resource.
     */
    private SwipeView getSwipeView(View content, final MsgListDy msgListDy, final View itemBgLayout) {

        SwipeView swipeView = new SwipeView(context);
        View behindView = LayoutInflater.from(context).inflate(R.layout.listview_behind_del, null);
        swipeView.addContentAndBehind(content, behindView);
        swipeView.setBehindWidthRes(R.dimen.behind_eidth);
        behindView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the panel runs the row's long-click handler, so the same state checks
                // apply; for a type 2 row this opens the delete-question dialog.
                itemBgLayout.performLongClick();
            }
        });
        return swipeView;
    }
}
