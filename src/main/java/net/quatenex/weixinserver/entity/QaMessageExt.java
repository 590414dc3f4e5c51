/*
 * Plain data holder for an answer-supplement record: ids, a numeric type, message text, three
 * extra text fields and two timestamps. It is filled only through setters, and message is the only
 * field with a getter.
 */
package net.quatenex.weixinserver.entity;

import java.util.Date;

/**
 * 答疑补充信息(ToClientMessageExtMessage推送的JSON)
 */
public class QaMessageExt {

	private String id;

	/**
	 * type is a primitive, so it reads 0 until set, while the object fields start as null.
	 */
	private int type;

	private String fromAccountId;

	private String toAccountId;

	// 信息内容
	private String message;

	private String ext1;

	private String ext2;

	private String ext3;

	/**
	 * The setters store the caller's Date instances as given, so later changes to those objects
	 * show up here.
	 */
	private Date modifyTime;

	private Date creationTime;

	public void setId(String id) {
		this.id = id;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setFromAccountId(String fromAccountId) {
		this.fromAccountId = fromAccountId;
	}

	public void setToAccountId(String toAccountId) {
		this.toAccountId = toAccountId;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setExt1(String ext1) {
		this.ext1 = ext1;
	}

	public void setExt2(String ext2) {
		this.ext2 = ext2;
	}

	public void setExt3(String ext3) {
		this.ext3 = ext3;
	}

	public void setModifyTime(Date modifyTime) {
		this.modifyTime = modifyTime;
	}

	public void setCreationTime(Date creationTime) {
		this.creationTime = creationTime;
	}
}
