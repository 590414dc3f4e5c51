/*
 * Handles the server's notice that a friend was removed. It deletes the local friend row linking
 * the logged-in user to the account id in the message, acknowledges the notice, then sends two
 * broadcasts so screens showing friends can refresh.
 */
package com.selmelia.wpchat.nbrrt.android.socket.msgdeal.weixin;

import android.content.Intent;

import com.selmelia.wpchat.nbrrt.android.db.FriendDaoAdapter;
import com.selmelia.wpchat.nbrrt.android.socket.msgdeal.AbstractMessageDeal;

import net.quatenex.weixinserver.message.ToClientDeletedFriendMessage;
import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.resp.ToClientDeletedFriendRespMessage;

public class ToClientDeletedFriendMessageDeal extends AbstractMessageDeal{

	@Override
	protected void doDealMessage(AbstractMessage abstractMessage) {
		ToClientDeletedFriendMessage message = (ToClientDeletedFriendMessage)abstractMessage;
		// 修改表friend,删除好友
		FriendDaoAdapter friendDaoAdapter = new FriendDaoAdapter();
		friendDaoAdapter.deleteFriendByAccountIdAndFriendAccountId(loginedUser.getAccountId(), message.getAccountId());
		
		ToClientDeletedFriendRespMessage respMessage = new ToClientDeletedFriendRespMessage();
		// The acknowledgement follows the local delete, so an exception from the delete means no
		// acknowledgement and no broadcasts.
		responseMessage(respMessage);
		Intent intent = new Intent("action.new.friend.change.address");
		context.sendBroadcast(intent);
		
		intent = new Intent("action.delete.friend.change.address");
		context.sendBroadcast(intent);
	}

}
