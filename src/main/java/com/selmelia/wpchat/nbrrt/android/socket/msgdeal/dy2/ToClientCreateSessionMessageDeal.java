/*
 * Handles the server's notice that a Q&A session was created. It acknowledges the notice and
 * builds a local session row from the JSON payload. Only when that session was not already stored
 * does it make sure the linked question is cached locally, insert a canned system text message
 * into the session, and broadcast intents so listeners can refresh. The message type sets the
 * direction: type 1 means the session was started from the teacher side and type 2 from the
 * student side. The type decides which account id counts as the other party, and which hint text
 * and broadcast are used.
 */
package com.selmelia.wpchat.nbrrt.android.socket.msgdeal.dy2;

import android.content.Intent;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.nbrrt.android.db.dy.MsgDetailDyDao;
import com.selmelia.wpchat.nbrrt.android.db.dy.MsgListDyDao;
import com.selmelia.wpchat.nbrrt.android.db.dy.QuestionDao;
import com.selmelia.wpchat.nbrrt.android.entity.dy.MsgDetailDy;
import com.selmelia.wpchat.nbrrt.android.entity.dy.MsgListDy;
import com.selmelia.wpchat.nbrrt.android.entity.dy.Question;
import com.selmelia.wpchat.nbrrt.android.model.https.SesssionAndQuestionModel;
import com.selmelia.wpchat.nbrrt.android.socket.msgdeal.AbstractMessageDeal;
import com.selmelia.wpchat.nbrrt.android.util.LogUtils;
import com.selmelia.wpchat.nbrrt.android.util.SecurityUtils;

import java.util.Date;

import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.wpdy2.ToClientCreateSessionMessage;
import net.quatenex.weixinserver.message.wpdy2.resp.ToClientCreateSessionRespMessage;

import org.json.JSONObject;

/***
 * Function: 与老师的会话建立成功
 */
public class ToClientCreateSessionMessageDeal extends AbstractMessageDeal {

	/**
	 * Replies with the acknowledgement first, so the server gets its response whatever happens in
	 * the parsing and database steps below.
	 */
	protected void doDealMessage(AbstractMessage abstractMessage) {
		responseMessage(new ToClientCreateSessionRespMessage());
		
		ToClientCreateSessionMessage message = (ToClientCreateSessionMessage) abstractMessage;

		MsgListDy msgListDy = new MsgListDy();
		try {
			// The payload is a JSON string; a parse failure or a missing key jumps to the catch
			// below, which only logs, and the method then goes on with the fields set so far.
			JSONObject retObj = new JSONObject(message.getMessage());

			msgListDy.setSeesionId(retObj.getString("id"));
			// toId holds the other party's account: toAccountId for type 2 and fromAccountId for
			// type 1; any other type leaves it unset.
			if (2 == message.getType()) {
				msgListDy.setToId(retObj.getString("toAccountId"));
			}
			else if (1 == message.getType()) {
				msgListDy.setToId(retObj.getString("fromAccountId"));
			}
			msgListDy.setToType(ToType.USER.getValue());
			msgListDy.setFromAccountId(retObj.getString("fromAccountId"));
			msgListDy.setAccountId(loginedUser.getAccountId());
			msgListDy.setTitle(retObj.getString("content"));
			// The isEnd value is read as an int and stored directly as the session state.
			msgListDy.setState(retObj.getInt("isEnd"));
			msgListDy.setQuestionId(retObj.getString("questionId"));
		}
		catch (Exception e) {
			LogUtils.error(e);
		}

		QuestionDao questionDao = new QuestionDao();
		MsgDetailDyDao msgDetailDyDao = new MsgDetailDyDao();
		MsgListDyDao msgListDyDao = new MsgListDyDao();
		
		//如果该sessionId不存在就向DB添加一条会话数据
		boolean flag = msgListDyDao.addMsgListDyIfNotExists(msgListDy);
		
		// When the DAO returns false, nothing below runs: no question lookup, no hint message and
		// no broadcast.
		if (flag) {
			// The question is cached for both types, but the returned object is only checked in
			// the type 2 branch.
			Question question = initQuestionIfNotExist(msgListDy.getQuestionId());

			if (1 == message.getType()) {//由老师端发起回话
				// Tells listeners a teacher-side session now exists and passes its id under
				// "sessionId".
				Intent intent = new Intent("to.teacher.create.dysession");
				intent.putExtra("sessionId", msgListDy.getSeesionId());
				context.sendBroadcast(intent);

				// The message id is the MD5 of a fixed prefix plus the session id, so this branch
				// always yields the same id for the same session; the type 2 branch uses a
				// different prefix, so the two hints never share an id.
				String msgId = SecurityUtils.encodeByMD5("11111111111111111111000000000002" + msgListDy.getSeesionId());
				
				msgDetailDyDao.addDetailDys(new MsgDetailDy(msgId, msgListDy.getSeesionId(), 
						loginedUser.getAccountId(), "00000000000000000000000000000000", 
						ToType.USER.getValue(), loginedUser.getAccountId(),  
						false, MsgType.TEXT.getValue(), 
						"您好，成功抢答问题，请解答！", new Date(), 
						false, true, 0));
				
				// Broadcasts the new message id and session id so a listener can load and show the
				// hint.
				Intent intent2 = new Intent("action.new.weixin.message.dy");
				intent2.putExtra("msg.id", msgId);
		    	intent2.putExtra("session.id", msgListDy.getSeesionId());
		        context.sendBroadcast(intent2);
			}
			else if (2 == message.getType()) {//由学生端发起会话
				// The null check skips the state change when the question id was empty or the
				// question could neither be found nor loaded.
				if (question != null) {// 将问题状态修改成提问后会话建立成功状态
					questionDao.modifyStateById(msgListDy.getQuestionId(), 11, loginedUser.getAccountId());
				}
				// Unlike the teacher-side broadcast above, this one carries no session id.
				Intent intent = new Intent("to.student.create.dysession");
				context.sendBroadcast(intent);

				String msgId = SecurityUtils.encodeByMD5("11111111111111111111000000000003" + msgListDy.getSeesionId());
				
				new MsgDetailDyDao().addDetailDys(new MsgDetailDy(msgId, 
						msgListDy.getSeesionId(), loginedUser.getAccountId(), 
						"00000000000000000000000000000000", 
						ToType.USER.getValue(), loginedUser.getAccountId(),  
						false, MsgType.TEXT.getValue(), 
						"您好，正在为你解答中，请耐心等待。", new Date(), 
						false, true, 0));
				
				Intent intent2 = new Intent("action.new.weixin.message.dy");
				intent2.putExtra("msg.id", msgId);
		    	intent2.putExtra("session.id", msgListDy.getSeesionId());
		        context.sendBroadcast(intent2);
			}
		}
	}

	/**
	 * 判断questionId所对应的问题是否存在，不存在则查询问题详情信息，并添加到本地问题信息表中
	 * 
	 * @param questionId
	 *            呼叫老师seession的questionId
	 */
	private Question initQuestionIfNotExist(String questionId) {
		Question question = null;
		// An empty id returns null at once, with no database or network access.
		if (Validators.isEmpty(questionId)) {
			return question;
		}
		try {
			
			QuestionDao questionDao = new QuestionDao();
			// The local lookup is scoped to the logged-in account.
			question = questionDao.getQuestionById(questionId, loginedUser.getAccountId());
			
			if (question == null) {
				// The question is requested from the server only on a local miss; a failed result
				// leaves question null.
				Result<Question> questionResult = SesssionAndQuestionModel.loadQuestionById(questionId, loginedUser);
				if (questionResult.isSuccess()) {
					question = questionResult.getValue();
					// The loaded question is saved with the insert-if-absent call.
					questionDao.addQuestionInNotExists(question);
				}
			}
			
		}
		catch (Exception e) {
			// Any exception is logged and swallowed, and the method returns whatever question had
			// been set before the failure.
			LogUtils.error(e);
		}
		return question;
	}
}
