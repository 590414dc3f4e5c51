/*
 * Holds one friend request between two accounts with its state code, verification message and
 * creation time.
 */
package net.quatenex.weixinserver.entity;

import java.util.Date;

import net.quatenex.keel.util.Validators;

/**
 * 好友邀请
 */
public class MpFriendRequest{
	/**
	 * These codes 0 to 4 match the values of FriendRequestStateType, so
	 * FriendRequestStateType.valueOf(getState()) turns the stored int into the enum.
	 */
	public static final int STATE_WAITING_FOR_DEAL = 0;
	public static final int STATE_ALREADY_SENT = 1;
	public static final int STATE_ALREADY_NOTIFY = 2;
	public static final int STATE_AGREE = 3;
	public static final int STATE_REFUSE = 4;

	// id
	private String id;

	// 接收邀请的用户ID
	private String toAccountId;

	// 发起邀请的用户ID
	private String fromAccountid;

	// 好友邀请状态
	private int state;

	// 验证信息
	private String verifyMessage;

	// 创建时间
	private Date creationTime;

	public MpFriendRequest(){}
	public MpFriendRequest(String id, String toAccountId,
			String fromAccountId, int state, String verifyMessage,
			Date creationTime) {
		super();
		this.id = id;
		this.toAccountId = toAccountId;
		this.fromAccountid = fromAccountId;
		// The state is stored as given, and nothing here limits it to the STATE_ constants.
		this.state = state;
		// Unlike setVerifyMessage, the constructor keeps the message exactly as passed and
		// substitutes no space.
		this.verifyMessage = verifyMessage;
		this.creationTime = creationTime;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getToAccountId() {
		return toAccountId;
	}

	public void setToAccountId(String toAccountId) {
		this.toAccountId = toAccountId;
	}

	public String getFromAccountid() {
		return fromAccountid;
	}

	public void setFromAccountid(String fromAccountid) {
		this.fromAccountid = fromAccountid;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getVerifyMessage() {
		return verifyMessage;
	}

	public void setVerifyMessage(String verifyMessage) {
		// When Validators.isEmpty reports the message empty, a single space is stored, so the
		// getter then returns " ".
		if(Validators.isEmpty(verifyMessage)){
			this.verifyMessage = " ";
		}else{
			this.verifyMessage = verifyMessage;
		}
	}

	public Date getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(Date creationTime) {
		this.creationTime = creationTime;
	}
}
