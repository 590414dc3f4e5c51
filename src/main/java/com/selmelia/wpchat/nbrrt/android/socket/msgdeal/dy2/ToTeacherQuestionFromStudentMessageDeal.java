/*
 * Handles a push telling a teacher that a student asked a question. It parses the JSON payload
 * into a Question owned by the logged-in account with state 20, saves it, and passes the asker's
 * account id to the account model. It then broadcasts the event and posts a system notification
 * only while the app runs in the background. Every step after the acknowledgement sits in one try,
 * so a failure at any point is logged and the later steps are skipped.
 */
package com.selmelia.wpchat.nbrrt.android.socket.msgdeal.dy2;

import android.content.Intent;

import com.selmelia.andframe.bigapple.utils.DateUtils;
import com.selmelia.wpchat.nbrrt.android.activity.frame.FrameActivity;
import com.selmelia.wpchat.nbrrt.android.db.dy.QuestionDao;
import com.selmelia.wpchat.nbrrt.android.entity.dy.Question;
import com.selmelia.wpchat.nbrrt.android.model.user.AccountModel;
import com.selmelia.wpchat.nbrrt.android.socket.msgdeal.AbstractMessageDeal;
import com.selmelia.wpchat.nbrrt.android.util.JsonUtils;
import com.selmelia.wpchat.nbrrt.android.util.LogUtils;
import com.selmelia.wpchat.nbrrt.android.util.NotificationUtils;

import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.wpdy2.ToTeacherQuestionFromStudentMessage;
import net.quatenex.weixinserver.message.wpdy2.resp.ToTeacherQuestionFromStudentRespMessage;

import org.json.JSONObject;

/***
 * Function: 一句话提问呼叫老师的推送
 * 					
 */
public class ToTeacherQuestionFromStudentMessageDeal extends AbstractMessageDeal {

	protected void doDealMessage(AbstractMessage abstractMessage) {
		responseMessage(new ToTeacherQuestionFromStudentRespMessage());
		
		ToTeacherQuestionFromStudentMessage message = (ToTeacherQuestionFromStudentMessage) abstractMessage;
		
		try {
			JSONObject retObj = new JSONObject(message.getMessage());

			Question question = new Question();
			
			question.setId(JsonUtils.getString(retObj, "id" ));
			// The owner is the logged-in account, not a payload field, so the saved row is scoped
			// like the account-scoped lookups in the other handlers.
			question.setAccountId(loginedUser.getAccountId());
			question.setFromAccountId(JsonUtils.getString(retObj, "fromAccountId" ));
			question.setText(JsonUtils.getString(retObj, "content" ));
			question.setPicUrl(JsonUtils.getString(retObj, "picUrl" ));
			question.setCreationTime(DateUtils.string2DateTime(JsonUtils.getString(retObj, "creationTime" )));
			question.setExpiredTime(DateUtils.string2DateTime(JsonUtils.getString(retObj, "expiredTime" )));
			question.setTypeId(JsonUtils.getString(retObj, "typeId" ));
			question.setPicCount(JsonUtils.getInt(retObj, "picCount" ));
			question.setFromAccountName(JsonUtils.getString(retObj, "fromAccountName" ));
			// The state is fixed at 20 whatever the payload holds.
			question.setState(20);
			question.setAccountCode(JsonUtils.getString(retObj, "accountCode" ));
			question.setType(JsonUtils.getInt(retObj, "type" ));
			question.setToAccountId(JsonUtils.getString(retObj, "toAccountId" ));
			question.setToAgencyId(JsonUtils.getString(retObj, "toAgencyId" ));
			
			final QuestionDao questionDao = new QuestionDao();
			// Saved with plain addQuestion, not the insert-if-absent variant.
			questionDao.addQuestion(question);
			// Called with the asker's account id so that user can be added locally when absent;
			// the flag passed is true.
			AccountModel.instance(context).addNotExistUser(loginedUser, true, question.getFromAccountId());
			
			// This broadcast is sent whether the app is in the foreground or the background.
			Intent intent = new Intent("to.teacher.has.student.question");
			context.sendBroadcast(intent);
			
			if (FrameActivity.runInBackground) {//应用运行在后台时才弹出系统通知
				//提示用户有问题
				NotificationUtils.notifyToWindow(context, "您有新问题，请点击查看", FrameActivity.TAB_2, 8);
			}
			
		}
		catch (Exception e) {
			// Logs the failure; any steps after the one that threw do not run.
			LogUtils.error(e);
		}
	}
}
