/*
 * Handles a group rename pushed by the server. The new name is written to the local group row, the
 * notice is acknowledged, and a broadcast carrying groupId lets an open chat screen show the new
 * name.
 */
package com.selmelia.wpchat.nbrrt.android.socket.msgdeal.weixin;

import android.content.Intent;

import com.selmelia.wpchat.nbrrt.android.db.MsgGroupDaoAdapter;
import com.selmelia.wpchat.nbrrt.android.socket.msgdeal.AbstractMessageDeal;

import net.quatenex.weixinserver.message.ToClientGroupNameModifiedMessage;
import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.resp.ToClientGroupNameModifiedRespMessage;

public class ToClientGroupNameModifiedMessageDeal extends AbstractMessageDeal{

	@Override
	protected void doDealMessage(AbstractMessage abstractMessage) {
		ToClientGroupNameModifiedMessage message = (ToClientGroupNameModifiedMessage)abstractMessage;
		// 修改群名称，更新数据库
		MsgGroupDaoAdapter msgGroupDaoAdapter = new MsgGroupDaoAdapter();
		// The database is updated before the broadcast, so a receiver that re-reads the group gets
		// the new name.
		msgGroupDaoAdapter.modifyGroupName(message.getGroupId(), message.getGroupName());
		
		ToClientGroupNameModifiedRespMessage respMessage = new ToClientGroupNameModifiedRespMessage();
		responseMessage(respMessage);
		
		//广播通知聊天界面更新群名称
		Intent intent = new Intent("notice.to.group.member.modify.group.name");
		intent.putExtra("groupId", message.getGroupId());
		context.sendBroadcast(intent);
	}

}
