/*
 * Handles the server's notice that a student ended a teacher's session. It acknowledges the notice
 * first. Then, only if the logged-in teacher has a local session row for that sessionId, it sets
 * the row's state, stores a text message announcing the reward, broadcasts so the message list and
 * chat window refresh, and adds the reward to the teacher's balance. When no row matches, nothing
 * local changes and no broadcast is sent.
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
import net.quatenex.weixinserver.message.wpdy2.ToTeacherSessionEndedMessage;
import net.quatenex.weixinserver.message.wpdy2.resp.ToTeacherSessionEndedRespMessage;

public class ToTeacherSessionEndedMessageDeal extends AbstractMessageDeal{

	@Override
	protected void doDealMessage(AbstractMessage abstractMessage) {
		ToTeacherSessionEndedRespMessage respMessage = new ToTeacherSessionEndedRespMessage();
		// The acknowledgement goes out before any lookup, so the server gets its answer even when
		// no local session row exists.
		responseMessage(respMessage);
		ToTeacherSessionEndedMessage requestMessage = (ToTeacherSessionEndedMessage)abstractMessage;
		String sessionId = requestMessage.getSessionId();
		long amount = requestMessage.getAmount();
		// 1、修改会话列表
		MsgListDyDao msgListDyDao = new MsgListDyDao();
		MsgListDy msgListDy = msgListDyDao.getMsgListDyBySessionId(sessionId, loginedUser.getAccountId());
		if(msgListDy != null){
			// 将状态修改为“解决”
			msgListDyDao.modifyState(1, sessionId, loginedUser.getAccountId());
			
			// The id is built from a fixed prefix plus sessionId. The rating notice uses a
			// different prefix, so the two system messages for one session never share an id
			// input.
			String msgId = SecurityUtils.encodeByMD5("11111111111111111111000000000005"+sessionId);
			// 2、在聊天详情中新增一条记录（学生结束会话）
			MsgDetailDyDao msgDetailDyDao = new MsgDetailDyDao();
			// XXX is replaced with amount/100 as a double, so an amount of 250 shows as "2.5" and
			// 200 shows as "2.0". The balance below is credited with the raw amount, not the
			// divided value.
			MsgDetailDy msgDetailDy = new MsgDetailDy(msgId, sessionId, loginedUser.getAccountId(), 
					"00000000000000000000000000000000", ToType.USER.getValue(),
					"00000000000000000000000000000000", false, MsgType.TEXT.getValue(),
					" 您好，谢谢您的解答。您获得XXX万朋币。".replace("XXX",  String.valueOf(amount/100d)) , new Date(), false, true, 0);
			msgDetailDyDao.addDetailDys(msgDetailDy);
			
			// 3、添加广播，用于更新消息列表
			Intent intent = new Intent("action.new.weixin.message.dy");
			intent.putExtra("msg.id", msgId);
			intent.putExtra("session.id", sessionId);
			context.sendBroadcast(intent);
			
			// 4、添加广播，通知聊天窗口更新状态
			intent = new Intent("to.teacher.the.student.finish.session");
			context.sendBroadcast(intent);
			
			//增加老师的账户余额并广播通知更新余额
			AccountModel.instance(context).addBalanceByAccountId(loginedUser.getAccountId(), amount);
			// This broadcast comes after the balance update, so anything that reads the balance on
			// receiving it sees the new total.
			intent = new Intent("notice.to.modifybalance");
			context.sendBroadcast(intent);
		}
	}

}
