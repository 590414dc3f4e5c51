/*
 * Turns an incoming friend-request message into a waiting, unread FriendRequest owned by the
 * logged-in user and stores it through FriendRequestDaoAdapter. It then registers the sender
 * through AccountModel and broadcasts ACTION_NEW_FRIEND_REQUEST_ADDRESS. Last, it replies with a
 * ToRequestFriendRespMessage. loginedUser, context and responseMessage come from
 * AbstractMessageDeal, and doDealMessage runs these steps strictly in this order.
 */
package com.selmelia.wpchat.nbrrt.android.socket.msgdeal.weixin;

import android.content.Intent;

import com.selmelia.wpchat.nbrrt.android.common.ReceiverConstants;
import com.selmelia.wpchat.nbrrt.android.db.FriendRequestDaoAdapter;
import com.selmelia.wpchat.nbrrt.android.entity.friend.FriendRequest;
import com.selmelia.wpchat.nbrrt.android.model.user.AccountModel;
import com.selmelia.wpchat.nbrrt.android.socket.msgdeal.AbstractMessageDeal;

import net.quatenex.weixinserver.message.ToRequestFriendMessage;
import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.resp.ToRequestFriendRespMessage;

/**
 * 收到好友请求: keeps the newest request per sender, unread and waiting, and makes sure the
 * sender's account is stored before the address book is told.
 */
public class ToRequestFriendMessageDeal extends AbstractMessageDeal {

	@Override
	protected void doDealMessage(AbstractMessage abstractMessage) {
		// The cast assumes this deal is only dispatched ToRequestFriendMessage instances; any
		// other type would throw ClassCastException here.
		ToRequestFriendMessage message = (ToRequestFriendMessage) abstractMessage;

		// The stored row reuses the message id, is owned by loginedUser, and keeps the sender's
		// text as the verify message.
		FriendRequest friendRequest = new FriendRequest();
		friendRequest.setId(message.getId());
		friendRequest.setAccountId(loginedUser.getAccountId());
		friendRequest.setFromAccountId(message.getFromAccountId());
		friendRequest.setState(FriendRequest.STATE_WAIT);
		friendRequest.setVerifyMessage(message.getText());
		friendRequest.setCreationTime(message.getCreationTime());
		friendRequest.setIsRead(FriendRequest.UNREAD);
		// 同一个人的旧请求被新请求替换
		new FriendRequestDaoAdapter().removeAndAddFriendRequest(friendRequest);

		// Runs after the request is saved and before the broadcast, so a receiver of the broadcast
		// finds both the request and the sender's account.
		AccountModel.instance(context).addNotExistUser(loginedUser, true, message.getFromAccountId());

		context.sendBroadcast(new Intent(ReceiverConstants.ACTION_NEW_FRIEND_REQUEST_ADDRESS));

		// The reply carries only the sender's account id and is sent after all local work is done.
		responseMessage(new ToRequestFriendRespMessage(message.getFromAccountId()));
	}

}
