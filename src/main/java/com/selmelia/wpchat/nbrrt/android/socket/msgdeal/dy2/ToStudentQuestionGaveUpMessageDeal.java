/*
 * Handles the notice that a teacher gave up a student's question. When the session is stored
 * locally, it sets the session to state 3 and adds a fixed system message. It then broadcasts the
 * message and the give-up event, credits the carried amount back to the balance, and asks
 * listeners to refresh the balance. If the session is not stored locally, only the acknowledgement
 * is sent and the balance is not changed.
 */
package com.selmelia.wpchat.nbrrt.android.socket.msgdeal.dy2;

import android.content.Intent;

import com.selmelia.wpchat.nbrrt.android.db.dy.MsgDetailDyDao;
import com.selmelia.wpchat.nbrrt.android.db.dy.MsgListDyDao;
import com.selmelia.wpchat.nbrrt.android.entity.dy.MsgDetailDy;
import com.selmelia.wpchat.nbrrt.android.entity.dy.MsgListDy;
import com.selmelia.wpchat.nbrrt.android.model.user.AccountModel;
import com.selmelia.wpchat.nbrrt.android.socket.msgdeal.AbstractMessageDeal;
import com.selmelia.wpchat.nbrrt.android.util.SecurityUtils;

import java.util.Date;

import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.wpdy2.ToStudentQuestionGaveUpMessage;
import net.quatenex.weixinserver.message.wpdy2.resp.ToStudentQuestionGaveUpRespMessage;

/***
 * Function: 老师放弃提问
 * 					
 */
public class ToStudentQuestionGaveUpMessageDeal extends AbstractMessageDeal {

	protected void doDealMessage(AbstractMessage abstractMessage) {
		responseMessage(new ToStudentQuestionGaveUpRespMessage());
		ToStudentQuestionGaveUpMessage message = (ToStudentQuestionGaveUpMessage) abstractMessage;

		String sessionId = message.getSessionId();
		// The amount is credited to the balance below, but only inside the stored-session branch.
		long amount = message.getAmount();

		MsgListDyDao msgListDyDao = new MsgListDyDao();
		MsgListDy msgListDy = msgListDyDao.getMsgListDyBySessionId(sessionId, loginedUser.getAccountId());
		if (msgListDy != null) {
			msgListDyDao.modifyState(3, sessionId, loginedUser.getAccountId());//0答疑中 1答疑结束 2超时结束 3老师拒绝接受了提问 
			
			// The MD5 of its own fixed prefix plus the session id gives a message id that is
			// stable for the session and different from the other handlers' hints.
			String msgId = SecurityUtils.encodeByMD5("11111111111111111111000000000004" + sessionId);
			
			new MsgDetailDyDao().addDetailDys(new MsgDetailDy(msgId, sessionId, 
					loginedUser.getAccountId(), "00000000000000000000000000000000", 
					ToType.USER.getValue(), "00000000000000000000000000000000",  
					false, MsgType.TEXT.getValue(), 
					"抱歉！业务繁忙，你可以重新提问（按钮）。", new Date(), 
					false, true, 0));
			
			// Broadcasts the message ids first so the chat can show the hint, then sends the
			// give-up event.
			Intent intent = new Intent("action.new.weixin.message.dy");
			intent.putExtra("msg.id", msgId);
	    	intent.putExtra("session.id", sessionId);
	        context.sendBroadcast(intent);
			context.sendBroadcast(new Intent("to.student.the.teacher.giveup.session"));
			
			final AccountModel accountModel = AccountModel.instance(context);
			// The balance is credited after the message and broadcasts and before the
			// balance-refresh broadcast, so listeners reload an already updated value.
			accountModel.addBalanceByAccountId(loginedUser.getAccountId(), amount);
			
			context.sendBroadcast(new Intent("notice.to.modifybalance"));// 通知更新余额
		}
	}
}
