/*
 * Base for handlers that each deal with one incoming server message. The invoker fills in the
 * context, the logged-in user and the messageId through the setters, then calls dealMessage, which
 * hands the message to the subclass's doDealMessage.
 */
package com.selmelia.wpchat.nbrrt.android.socket.msgdeal;

import android.content.Context;

import com.selmelia.wpchat.nbrrt.android.entity.LoginedUser;
import com.selmelia.wpchat.nbrrt.android.socket.MsgSendUtils;

import net.quatenex.weixinserver.message.common.AbstractMessage;

/**
 * 消息处理基类
 */

public abstract class AbstractMessageDeal {
	protected Context context;
	protected LoginedUser loginedUser;
	protected String messageId;

	public void dealMessage(final AbstractMessage msg, final Object... args){
		doDealMessage(msg);
	}
	
	
	/**
	 * 子类需要实现这个方法来对具体的消息进行处理
	 * @param msg
	 */
	protected abstract void doDealMessage(final AbstractMessage msg);
	
	
	/**
	 * The reply is sent with the messageId set by the invoker, so setMessageId must run before any
	 * subclass replies.
	 */
	protected void responseMessage(AbstractMessage msg){
		MsgSendUtils.sendMessage(messageId, msg);
	}


	
	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public LoginedUser getLoginedUser() {
		return loginedUser;
	}

	public void setLoginedUser(LoginedUser loginedUser) {
		this.loginedUser = loginedUser;
	}


	public String getMessageId() {
		return messageId;
	}


	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}


}
