/*
 * Links one account to one group, along with the time the membership was created; it is
 * Serializable, so instances can be written out as Java serialized objects.
 */
package net.quatenex.weixinserver.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 群组成员
 */
public class MpGroupMember implements Serializable{
	private static final long serialVersionUID = 8735380069709861888L;
	
	private String groupId;
	
	private String accountId;
	
	private Date creationTime;
	
	public MpGroupMember(){
		
	}
	
	/**
	 * Leaves creationTime null, so it has to be set separately with setCreationTime.
	 */
	public MpGroupMember(String groupId, String accountId){
		this.groupId = groupId;
		this.accountId = accountId;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getAccountId() {
		return accountId;
	}

	public Date getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(Date creationTime) {
		this.creationTime = creationTime;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}
	
}
