/*
 * Holds one outgoing message together with its sender and receiver account ids, the last send time
 * and how many times it has been sent.
 */
package net.quatenex.weixinserver.entity;

import java.util.Date;

import net.quatenex.weixinserver.message.common.AbstractMessage;

/**
 * 发送消息类
 * 
 */
public class MessageSent {

	// 发送次数
	private int sentCount;
	// 发送时间
	private Date sentTime;
	// 接收方的accountId
	private String toAccountId;
	// 需要发送的消息对象
	private AbstractMessage message;
	
	// 发送方的accountId
	private String fromAccountId;
	
	public MessageSent() {
		super();
	}
	
	/**
	 * Arguments go sentCount, sentTime, toAccountId, message, fromAccountId, so the two account
	 * ids are not next to each other, and swapping them reverses the direction.
	 */
	public MessageSent(int sentCount, Date sentTime, String toAccountId,
			AbstractMessage message, String fromAccountId) {
		super();
		this.sentCount = sentCount;
		this.sentTime = sentTime;
		this.toAccountId = toAccountId;
		this.message = message;
		this.fromAccountId = fromAccountId;
	}

	/**
	 * 增加发送次数
	 */
	public void addSentCount(){
		// Adds one on each call with no upper limit, and setSentCount can reset it.
		sentCount++;
	}

	public int getSentCount() {
		return sentCount;
	}

	public void setSentCount(int sentCount) {
		this.sentCount = sentCount;
	}

	public Date getSentTime() {
		return sentTime;
	}

	public void setSentTime(Date sentTime) {
		this.sentTime = sentTime;
	}


	public AbstractMessage getMessage() {
		return message;
	}


	public void setMessage(AbstractMessage message) {
		this.message = message;
	}

	public String getToAccountId() {
		return toAccountId;
	}

	public void setToAccountId(String toAccountId) {
		this.toAccountId = toAccountId;
	}

	public String getFromAccountId() {
		return fromAccountId;
	}

	public void setFromAccountId(String fromAccountId) {
		this.fromAccountId = fromAccountId;
	}
	
	
}
