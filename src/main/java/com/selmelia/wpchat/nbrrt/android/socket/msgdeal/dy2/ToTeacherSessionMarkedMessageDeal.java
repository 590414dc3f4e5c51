/*
 * Handles the server's notice that a student rated a teacher's session. It acknowledges the notice
 * first. Then, only if the logged-in teacher has a local row for that sessionId, it sets the row's
 * state, saves the average rating on the teacher's account, stores a text message showing this
 * session's stars, and broadcasts so the message list and chat window refresh. When no row
 * matches, nothing local changes.
 */
package com.selmelia.wpchat.nbrrt.android.socket.msgdeal.dy2;

import android.content.Intent;

import com.selmelia.wpchat.nbrrt.android.db.AccountDaoAdapter;
import com.selmelia.wpchat.nbrrt.android.db.dy.MsgDetailDyDao;
import com.selmelia.wpchat.nbrrt.android.db.dy.MsgListDyDao;
import com.selmelia.wpchat.nbrrt.android.entity.Account;
import com.selmelia.wpchat.nbrrt.android.entity.dy.MsgDetailDy;
import com.selmelia.wpchat.nbrrt.android.entity.dy.MsgListDy;
import com.selmelia.wpchat.nbrrt.android.model.user.AccountModel;
import com.selmelia.wpchat.nbrrt.android.socket.msgdeal.AbstractMessageDeal;
import com.selmelia.wpchat.nbrrt.android.util.SecurityUtils;

import java.util.Date;

import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.wpdy2.ToTeacherSessionMarkedMessage;
import net.quatenex.weixinserver.message.wpdy2.resp.ToTeacherSessionMarkedRespMessage;

public class ToTeacherSessionMarkedMessageDeal extends AbstractMessageDeal{

	@Override
	protected void doDealMessage(AbstractMessage abstractMessage) {
		ToTeacherSessionMarkedRespMessage respMessage = new ToTeacherSessionMarkedRespMessage();
		responseMessage(respMessage);
		ToTeacherSessionMarkedMessage requestMessage = (ToTeacherSessionMarkedMessage)abstractMessage;
		String sessionId = requestMessage.getSessionId();
		int starLevel = requestMessage.getStarLevel(); // 老师服务星级,本次打分
		int avgLevel = requestMessage.getAvgLevel(); // 老师服务平均星级
		// 1、修改会话列表
		MsgListDyDao msgListDyDao = new MsgListDyDao();
		MsgListDy msgListDy = msgListDyDao.getMsgListDyBySessionId(sessionId, loginedUser.getAccountId());
		if(msgListDy != null){
			// 将状态修改为“结束”
			msgListDyDao.modifyState(4, sessionId, loginedUser.getAccountId());
			
			// 2、更改老师的“服务星级”
			Account account = AccountModel.instance(context).getAccountByAccountId(loginedUser.getAccountId());
			// The account keeps avgLevel, the running average sent by the server. starLevel, this
			// session's score, appears only in the chat text below.
			account.setStarLevel(avgLevel);
			AccountDaoAdapter accountDaoAdapter = new AccountDaoAdapter();
			// An account row for the logged-in user must exist here. A null lookup would throw at
			// setStarLevel, after the session state has already been changed.
			accountDaoAdapter.modifyAccount(account);
			
			// This uses the same id scheme as the session-ended notice but a different prefix, so
			// the rating message and the ended message of one session do not collide.
			String msgId = SecurityUtils.encodeByMD5("11111111111111111111000000000006"+sessionId);
			// 3、在聊天详情中新增一条记录（学生对本次答疑评分）
			MsgDetailDyDao msgDetailDyDao = new MsgDetailDyDao();
			MsgDetailDy msgDetailDy = new MsgDetailDy(msgId, sessionId, loginedUser.getAccountId(), 
					"00000000000000000000000000000000", ToType.USER.getValue(),
					"00000000000000000000000000000000", false, MsgType.TEXT.getValue(),
					"您好！本次答疑获得XXX颗星。".replace("XXX", String.valueOf(starLevel)), new Date(), false, true, 0);
			msgDetailDyDao.addDetailDys(msgDetailDy);
			
			// 4、添加广播，用于更新消息列表
			Intent intent = new Intent("action.new.weixin.message.dy");
			intent.putExtra("msg.id", msgId);
			intent.putExtra("session.id", sessionId);
			context.sendBroadcast(intent);
			
			// 5、添加广播，通知聊天窗口更新状态
			intent = new Intent("to.teacher.the.student.mark.session");
			context.sendBroadcast(intent);
		}
	}

}
