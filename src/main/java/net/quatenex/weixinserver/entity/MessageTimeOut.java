/*
 * Records a message whose delivery timed out: its id, a short title for display, the sender's
 * account and login ids, the receiver's account id and the time of the send callback.
 */
package net.quatenex.weixinserver.entity;

import java.util.Date;

/**
 * 消息超时记录
 * 
 */
public class MessageTimeOut {

	// 消息id
	private String messageId;
	// 消息的发送方accountId
	private String fromAccountId;
	// 消息的标题内容，仅用于简单提示消息内容
	private String title;
	// 发送接口回调时间
	private Date sentAskDate;
	//被推送方 accountId
	private String toAccountId;	
	// 发送方loginId
	private String fromLoginId;

	public MessageTimeOut() {
		super();
	}
	
	/**
	 * The parameter order (messageId, fromAccountId, toAccountId, title, sentAskDate, fromLoginId)
	 * differs from the field order, and each argument is assigned by name, so callers must follow
	 * this signature, not the field list.
	 */
	public MessageTimeOut(String messageId, String fromAccountId,
			String toAccountId, String title, Date sentAskDate,
			String fromLoginId) {
		super();
		this.messageId = messageId;
		this.fromAccountId = fromAccountId;
		this.title = title;
		this.sentAskDate = sentAskDate;
		this.fromLoginId = fromLoginId;
		this.toAccountId = toAccountId;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getFromAccountId() {
		return fromAccountId;
	}

	public void setFromAccountId(String fromAccountId) {
		this.fromAccountId = fromAccountId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Date getSentAskDate() {
		return sentAskDate;
	}

	public void setSentAskDate(Date sentAskDate) {
		this.sentAskDate = sentAskDate;
	}

	public String getFromLoginId() {
		return fromLoginId;
	}

	public void setFromLoginId(String fromLoginId) {
		this.fromLoginId = fromLoginId;
	}

	public String getToAccountId() {
		return toAccountId;
	}

	public void setToAccountId(String toAccountId) {
		this.toAccountId = toAccountId;
	}

	


}
