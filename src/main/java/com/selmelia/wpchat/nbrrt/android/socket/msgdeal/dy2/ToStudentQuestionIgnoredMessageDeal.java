/*
 * Handles the notice that the system ignored the student's question: it credits the carried amount
 * to the balance, sets the question to state 12 and broadcasts refreshes. Every step runs
 * unconditionally, with no local lookup and no try/catch.
 */
package com.selmelia.wpchat.nbrrt.android.socket.msgdeal.dy2;

import android.content.Intent;

import com.selmelia.wpchat.nbrrt.android.db.dy.QuestionDao;
import com.selmelia.wpchat.nbrrt.android.model.user.AccountModel;
import com.selmelia.wpchat.nbrrt.android.socket.msgdeal.AbstractMessageDeal;

import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.wpdy2.ToStudentQuestionIgnoredMessage;
import net.quatenex.weixinserver.message.wpdy2.resp.ToStudentQuestionIgnoredRespMessage;

/***
 * Function: 系统忽略当前提问
 * 					
 */
public class ToStudentQuestionIgnoredMessageDeal extends AbstractMessageDeal {

	protected void doDealMessage(AbstractMessage abstractMessage) {
		responseMessage(new ToStudentQuestionIgnoredRespMessage());
		ToStudentQuestionIgnoredMessage message = (ToStudentQuestionIgnoredMessage) abstractMessage;
		
		String questionId = message.getQuestionId();
		long amount = message.getAmount();
		
		final AccountModel accountModel = AccountModel.instance(context);
		// The amount is credited before the question state changes, without checking that the
		// question is stored locally.
		accountModel.addBalanceByAccountId(loginedUser.getAccountId(), amount);
		final QuestionDao questionDao = new QuestionDao();
		// The state update is scoped to the logged-in account.
		questionDao.modifyStateById(questionId, 12, loginedUser.getAccountId());
		// The new-message action is sent with no extras, unlike the other handlers, which pass
		// msg.id and session.id.
		context.sendBroadcast(new Intent("action.new.weixin.message.dy"));
		context.sendBroadcast(new Intent("notice.to.modifybalance"));// 通知更新余额
	}
}
