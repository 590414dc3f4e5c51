/*
 * Handles the server's notice that a friend request was handled. When the handle code equals
 * TYPE_AGREE, it adds a friend row for the responding account, sets that pair's new-friend state
 * to 1, and broadcasts a friend-list change. Any other code gets only the acknowledgement.
 */
package com.selmelia.wpchat.nbrrt.android.socket.msgdeal.weixin;

import android.content.Intent;

import com.selmelia.wpchat.nbrrt.android.db.FriendDaoAdapter;
import com.selmelia.wpchat.nbrrt.android.db.NewFriendDao;
import com.selmelia.wpchat.nbrrt.android.entity.friend.Friend;
import com.selmelia.wpchat.nbrrt.android.socket.msgdeal.AbstractMessageDeal;

import net.quatenex.weixinserver.message.ToClientRequestHandledMessage;
import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.resp.ToClientRequestHandledRespMessage;

public class ToClientRequestHandledMessageDeal extends AbstractMessageDeal{

	@Override
	protected void doDealMessage(AbstractMessage abstractMessage) {
		ToClientRequestHandledMessage message = (ToClientRequestHandledMessage)abstractMessage;
		if(ToClientRequestHandledMessage.TYPE_AGREE == message.getHandleCode()){//3、同意
			FriendDaoAdapter friendDaoAdapter = new FriendDaoAdapter();
			friendDaoAdapter.addFriend(new Friend(loginedUser.getAccountId(), message.getFromAccountId(),"00000000000000000000000000000000"));
			
			//更新new_friend状态为已成功
			new NewFriendDao().updateState(loginedUser.getAccountId(), message.getFromAccountId(), 1);
			
			Intent intent = new Intent("action.new.friend.change.address");
			context.sendBroadcast(intent);
		}
		
		ToClientRequestHandledRespMessage respMessage = new ToClientRequestHandledRespMessage();
		// The acknowledgement is sent for every handle code. When the request was agreed, it comes
		// after the local updates.
		responseMessage(respMessage);
	}

}
