/*
 * Records, for one account and one news type, the time that account last accessed that type of
 * news.
 */
package net.quatenex.weixinserver.entity;

import java.util.Date;

public class InfoNewsLastAccess{
	
	private String accountId;
	
	private int newsType;
	
	private Date lastAccesstime;
	//是否存在数据库中
	private boolean isExist=true;

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public int getNewsType() {
		return newsType;
	}

	public void setNewsType(int newsType) {
		this.newsType = newsType;
	}

	public Date getLastAccesstime() {
		return lastAccesstime;
	}

	public void setLastAccesstime(Date lastAccesstime) {
		this.lastAccesstime = lastAccesstime;
	}

	public boolean isExist() {
		return isExist;
	}

	/**
	 * The flag starts true, so a new instance counts as stored in the database until this is
	 * called with false.
	 */
	public void setExist(boolean isExist) {
		this.isExist = isExist;
	}	

	
}
