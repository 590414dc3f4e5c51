/*
 * Describes one upstream data-sync subscription: the service address and protocol to send to,
 * whether it is enabled, how and how much to sync, which rule applies, the data type, and when it
 * was created.
 */
package net.quatenex.weixinserver.entity;

import java.util.Date;

/**
 * @description: 上行数据同步
 */
public class SyncSubscribe{
	
	private String id;
	// 同步数据的地址
	private String serviceUrl;
	// 同步数据的协议
	private int protocol;
	// 是否启用
	private int isUsable;
	// 创建时间
	private Date creationTime;
	// 同步方式
	private int syncMode;
	// 同步数据量
	private int syncCount;
	// 同步数据规则
	private int ruleCode;
	// 数据类型
	private String dataType;


	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getServiceUrl() {
		return serviceUrl;
	}

	public void setServiceUrl(String serviceUrl) {
		this.serviceUrl = serviceUrl;
	}

	/**
	 * protocol, isUsable, syncMode and ruleCode are plain ints, so any value can be stored, and
	 * this class defines no meaning for the codes.
	 */
	public int getProtocol() {
		return protocol;
	}

	public void setProtocol(int protocol) {
		this.protocol = protocol;
	}

	public int getIsUsable() {
		return isUsable;
	}

	public void setIsUsable(int isUsable) {
		this.isUsable = isUsable;
	}

	public Date getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(Date creationTime) {
		this.creationTime = creationTime;
	}

	public int getSyncMode() {
		return syncMode;
	}

	public void setSyncMode(int syncMode) {
		this.syncMode = syncMode;
	}

	public int getSyncCount() {
		return syncCount;
	}

	public void setSyncCount(int syncCount) {
		this.syncCount = syncCount;
	}


	public int getRuleCode() {
		return ruleCode;
	}

	public void setRuleCode(int ruleCode) {
		this.ruleCode = ruleCode;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	
}
