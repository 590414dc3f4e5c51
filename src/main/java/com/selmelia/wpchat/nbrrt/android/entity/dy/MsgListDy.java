/*
 * Holds one entry of a session list: who the session is with, its title, its state, an unread
 * count and the list of MsgDetailDy messages that belong to it. The state field is meant to hold
 * one of the STATE_ constants declared at the top. Nothing in the class checks that it does. The
 * three constructors fill a growing subset of the fields, and the rest are set through the
 * setters. Identity rests on seesionId alone, because equals and hashCode ignore every other
 * field. Two entries for the same session therefore collapse into one in a HashSet, or count as
 * the same item in a List lookup.
 */
package com.selmelia.wpchat.nbrrt.android.entity.dy;

import java.util.ArrayList;
import java.util.Date;

public class MsgListDy {
    
	/**
	 * The values are not contiguous: 0 to 4, then 10 and 20. Compare state against these constants
	 * rather than testing numeric ranges.
	 */
	public static final int STATE_DY_ING = 0; // 正在答疑中
	public static final int STATE_DY_FINISH = 1; // 答疑正常结束
	public static final int STATE_DY_FORCE_FINISH = 2; // 答疑终止(强制结束)
	public static final int STATE_TEACHER_GIVEUP = 3; // 教师放弃答疑
	public static final int STATE_TEACHER_INFO = 4; // 教师已接单并已回答的归档消息
	public static final int STATE_SUBMIT_COMMENT = 10; // 已提交的留言
	public static final int STATE_DISCARD = 20; // 被丢弃的留言
	
   /**
    * This is the only field that equals and hashCode read. Changing it while the object is stored
    * in a HashSet or used as a HashMap key leaves it filed under its old hash.
    */
   private String seesionId;
   private String toId;
   private int toType;
   private String accountId;
   private String title;
	/**
	 * No constructor path validates this value. An entry made with the no-arg constructor has
	 * state 0, which equals STATE_DY_ING.
	 */
	private int state;
   private Date modifyTime;
   private Date contactModifyTime;
   /**
    * Starts at 0 and is changed only through setUnreadedNum.
    */
   private int unreadedNum;
   private String name;
   /**
    * Starts as an empty, non-null list. getMsgDetailDyList returns this same list object, so
    * adding to what it returns changes this entry. setMsgDetailDyList can replace it with any
    * list, including null.
    */
   private ArrayList<MsgDetailDy> msgDetailDyList = new ArrayList<MsgDetailDy>();
   private String questionId;
   
   /**
    * No constructor fills this field or sessionFromAccountId. Both stay null until their setters
    * are called.
    */
   private String sessionToAccountId;// 与我对话的人
   private String sessionFromAccountId;// 与我对话的人
   /**
    * Only the eight-argument constructor or setFromAccountId sets this field.
    */
   private String fromAccountId;
	
   /**
    * Every field stays null or zero here, except the empty message list.
    */
   public MsgListDy() {
		super();
	}
   
	/**
	 * questionId and fromAccountId stay null with this constructor.
	 */
	public MsgListDy(String seesionId, String toId, int toType, String accountId, String title, int state) {
		super();
		this.seesionId = seesionId;
		this.toId = toId;
		this.toType = toType;
		this.accountId = accountId;
		this.title = title;
		this.state = state;
	}
	
	public MsgListDy(String seesionId, String toId, int toType, String accountId, String title, int state,
			String questionId) {
		super();
		this.seesionId = seesionId;
		this.toId = toId;
		this.toType = toType;
		this.accountId = accountId;
		this.title = title;
		this.state = state;
		this.questionId = questionId;
	}

	/**
	 * fromAccountId is the second parameter, placed before toId. The other constructors have no
	 * such slot, so positional arguments must shift when switching to this one.
	 */
	public MsgListDy(String seesionId, String fromAccountId, String toId, int toType, String accountId, String title,
			int state, String questionId) {
		super();
		this.seesionId = seesionId;
		this.fromAccountId = fromAccountId;
		this.toId = toId;
		this.toType = toType;
		this.accountId = accountId;
		this.title = title;
		this.state = state;
		this.questionId = questionId;
	}

	public String getFromAccountId() {
		return fromAccountId;
	}

	public void setFromAccountId(String fromAccountId) {
		this.fromAccountId = fromAccountId;
	}

	public String getToId() {
		return toId;
	}
	public void setToId(String toId) {
		this.toId = toId;
	}
	public int getToType() {
		return toType;
	}
	public void setToType(int toType) {
		this.toType = toType;
	}
	public String getAccountId() {
		return accountId;
	}
	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public Date getModifyTime() {
		return modifyTime;
	}
	public void setModifyTime(Date modifyTime) {
		this.modifyTime = modifyTime;
	}
	public Date getContactModifyTime() {
		return contactModifyTime;
	}
	public void setContactModifyTime(Date contactModifyTime) {
		this.contactModifyTime = contactModifyTime;
	}
	public int getUnreadedNum() {
		return unreadedNum;
	}
	public void setUnreadedNum(int unreadedNum) {
		this.unreadedNum = unreadedNum;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getSeesionId() {
		return seesionId;
	}
	public void setSeesionId(String seesionId) {
		this.seesionId = seesionId;
	}
	public ArrayList<MsgDetailDy> getMsgDetailDyList() {
		return msgDetailDyList;
	}

	public void setMsgDetailDyList(ArrayList<MsgDetailDy> msgDetailDyList) {
		this.msgDetailDyList = msgDetailDyList;
	}

	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public String getSessionToAccountId() {
		return sessionToAccountId;
	}

	public void setSessionToAccountId(String sessionToAccountId) {
		this.sessionToAccountId = sessionToAccountId;
	}

	public String getSessionFromAccountId() {
		return sessionFromAccountId;
	}

	public void setSessionFromAccountId(String sessionFromAccountId) {
		this.sessionFromAccountId = sessionFromAccountId;
	}

	/**
	 * A null seesionId hashes to 31 * 1 + 0 = 31. This matches equals, which treats two null ids
	 * as equal.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((seesionId == null) ? 0 : seesionId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		MsgListDy other = (MsgListDy) obj;
		if (seesionId == null) {
			if (other.seesionId != null)
				return false;
		} else if (!seesionId.equals(other.seesionId))
			return false;
		return true;
	}

}
