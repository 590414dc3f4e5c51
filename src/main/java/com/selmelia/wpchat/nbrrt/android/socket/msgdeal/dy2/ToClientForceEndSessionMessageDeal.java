/*
 * Handles the server's notice that a session was ended by force. It acknowledges the notice and
 * makes sure the session exists locally; when it is missing, it loads the session from the server
 * and picks the other party from the role. It then sets the session state to 2, caches the
 * session's question, adds a system text message and sends two broadcasts. Role 1 and role 2 get
 * different texts and different message-id schemes, and any other role gets only the state change.
 * If the session is neither stored nor loadable, the handler logs and returns before any state
 * change.
 */
package com.selmelia.wpchat.nbrrt.android.socket.msgdeal.dy2;

import android.content.Intent;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;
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
import net.quatenex.weixinserver.message.wpdy2.ToClientForceEndSessionMessage;
import net.quatenex.weixinserver.message.wpdy2.resp.ToClientForceEndSessionRespMessage;

/***
 * Function: 通知会话被强制结束（并向客户端发送提示消息）
 */
public class ToClientForceEndSessionMessageDeal extends AbstractMessageDeal {

	protected void doDealMessage(AbstractMessage abstractMessage) {
		responseMessage(new ToClientForceEndSessionRespMessage());
		ToClientForceEndSessionMessage message = (ToClientForceEndSessionMessage) abstractMessage;

		String sessionId = message.getSessionId();
		MsgListDyDao msgListDyDao = new MsgListDyDao();
		// The local lookup is scoped to the logged-in account.
		MsgListDy msgListDy = msgListDyDao.getMsgListDyBySessionId(sessionId, loginedUser.getAccountId());

		if (msgListDy == null) {
			Result<MsgListDy> result = SesssionAndQuestionModel.loadSessionById(sessionId, loginedUser);
			// On a failed load, only the error is logged: no state change, message or broadcast
			// follows.
			if (!result.isSuccess()) {
				LogUtils.error(result.getMessage());
				return;
			}

			msgListDy = result.getValue();
			// 保存的是会话对方人id
			if (1 == message.getRole()) {
				msgListDy.setToId(msgListDy.getSessionToAccountId());
			}
			else {
				msgListDy.setToId(msgListDy.getSessionFromAccountId());
			}
			
			msgListDyDao.addMsgListDyIfNotExists(msgListDy);

		}

		// State 2 is written whether the session was already stored or was just added above.
		msgListDyDao.modifyState(2, sessionId, loginedUser.getAccountId());
		// The return value is not used; the call only ensures the question is cached locally.
		initQuestionIfNotExist(msgListDy.getQuestionId());

		if (1 == message.getRole()) {
			// The MD5 of a fixed prefix plus the session id gives a stable id, so repeated notices
			// for the same session yield the same message id.
			String msgId = SecurityUtils.encodeByMD5("11111111111111111111000000000001" + sessionId);
			
			new MsgDetailDyDao().addDetailDys(new MsgDetailDy(msgId, sessionId, 
					loginedUser.getAccountId(), "00000000000000000000000000000000", 
					ToType.USER.getValue(), "00000000000000000000000000000000",  
					false, MsgType.TEXT.getValue(), 
					"本次答疑已超时，如不满意请投诉电话:400-000-0000。", new Date(), 
					false, true, 0));
			
			// The new-message broadcast is sent before the force-end broadcast, carrying the ids a
			// listener needs to load the message.
			Intent intent = new Intent("action.new.weixin.message.dy");
			intent.putExtra("msg.id", msgId);
	    	intent.putExtra("session.id", sessionId);
	        context.sendBroadcast(intent);
	        
	        Intent intent2 = new Intent("to.client.sys.forceend.session");
	        context.sendBroadcast(intent2);
			
		}
		else if (2 == message.getRole()) {
			// Role 2 uses a fresh random id, so each notice for role 2 produces a distinct message
			// id.
			String msgId = UUIDUtils.createId();
			new MsgDetailDyDao().addDetailDys(new MsgDetailDy(msgId, sessionId, 
					loginedUser.getAccountId(), "00000000000000000000000000000000", 
					ToType.USER.getValue(), "00000000000000000000000000000000",  
					false, MsgType.TEXT.getValue(), 
					"您好，系统强制结束了本次答疑。", new Date(), 
					false, true, 0));
			
			Intent intent = new Intent("action.new.weixin.message.dy");
			intent.putExtra("msg.id", msgId);
	    	intent.putExtra("session.id", sessionId);
	        context.sendBroadcast(intent);
	        
	        Intent intent2 = new Intent("to.client.sys.forceend.session");
	        context.sendBroadcast(intent2);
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
		if (Validators.isEmpty(questionId)) {
			return question;
		}
		try {
			QuestionDao questionDao = new QuestionDao();
			question = questionDao.getQuestionById(questionId, loginedUser.getAccountId());
			
			if (question == null) {
				Result<Question> questionResult = SesssionAndQuestionModel.loadQuestionById(questionId, loginedUser);
				if (questionResult.isSuccess()) {
					question = questionResult.getValue();
					// This copy saves with plain addQuestion, while the create-session handler
					// uses the insert-if-absent call.
					questionDao.addQuestion(question);
				}
			}
			
		}
		catch (Exception e) {
			// Any exception is logged, and the question set so far is returned.
			LogUtils.error(e);
		}
		return question;
	}
}
