/*
 * Builds and parses the body a teacher sends to fetch questions: a fixed 32-byte type id, the
 * fetch mode, an optional start time, two length-prefixed UTF-8 strings (account code and
 * comma-separated question ids) and a fixed 32-byte account id. Whether the eight-byte time is
 * present depends only on the mode, so getBytes and valueOf must test getType the same way or
 * every later field shifts. The two length fields are instance state that getBytes fills and
 * valueOf reads back.
 */
package net.quatenex.weixinserver.message.wpdy2;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Date;

import net.quatenex.weixinserver.message.common.AbstractMessage;

/**
 * 老师获取问题
 */
public class FromTeacherGetQuestionMessage extends AbstractMessage {
	/**
	 * GETTYPE_FIRST is the one mode that leaves the start time out of the body; any other value
	 * carries it.
	 */
	public static final int GETTYPE_FIRST = 1;				// 第一次获取问题
	public static final int GETTYPE_NEW = 2;				// 只获取新问题
	public static final int GETTYPE_MORE = 3;				// 跟之前获取的还有关联
	
	private String typeId;									// 老师类型ID
	private int getType;									// 获取问题的方式
	private Date getTime;									// 获取问题开始时间
	private String questionIdsStr;							// 多个问题id，以英文逗号分割
	private String accountCode;								// 用户账号
	private String accountId;								// 用户ID
	
	/**
	 * Byte lengths of the UTF-8 account code and question-id string, set during encoding and
	 * decoding rather than by the constructor.
	 */
	private int accountCodeLength;
	private int questionIdsLength;
	
	public FromTeacherGetQuestionMessage() {
		super();
	}

	public FromTeacherGetQuestionMessage(String typeId, int getType, Date getTime, String questionIdsStr,
			String accountCode, String accountId) {
		super();
		this.typeId = typeId;
		this.getType = getType;
		this.getTime = getTime;
		this.questionIdsStr = questionIdsStr;
		this.accountCode = accountCode;
		this.accountId = accountId;
	}

	public byte[] getBytes() {
		try {
			byte[] questionIdsStrBytes = null;
			if(null != questionIdsStr) {
				questionIdsStrBytes = questionIdsStr.getBytes("UTF-8");
				questionIdsLength = questionIdsStrBytes.length;
			}
			
			byte[] accountCodeStrBytes = null;
			if(null != accountCode) {
				accountCodeStrBytes = accountCode.getBytes("UTF-8");
				accountCodeLength = accountCodeStrBytes.length;
			}
			
			// Capacity always reserves 8 bytes for the time, and flip later trims to what was
			// written; e.g. a 3-byte account code and 3-byte question ids give 32+4+8+4+3+4+3+32 =
			// 90, of which 82 are used in GETTYPE_FIRST mode.
			ByteBuffer buf = ByteBuffer.allocate(32 + 4 + 8 + 4 + accountCodeLength + 4 + questionIdsLength + 32);
			
			buf.put(StringUtils.getBytes(typeId, "UTF-8"));		//老师类型
			buf.putInt(getType);								//获取类型
			if(GETTYPE_FIRST != getType) {
				// getTime must be set for any mode but GETTYPE_FIRST; a null here throws, and the
				// catch below turns that into a null result.
				buf.putLong(getTime.getTime());					//获取问题开始时间
			}
			buf.putInt(accountCodeLength);						//账号长度
			if(accountCodeLength > 0){
				buf.put(accountCodeStrBytes);					//账号
			}
			buf.putInt(questionIdsLength);						//问题ID长度
			if(questionIdsLength > 0){
				buf.put(questionIdsStrBytes);					//问题IDS
			}
			buf.put(StringUtils.getBytes(accountId, "UTF-8"));	//账号ID
			
			((Buffer) buf).flip();
			byte[] bs = new byte[buf.remaining()];
			buf.get(bs);
			
			return bs;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		
		return null;
	}

	public AbstractMessage valueOf(byte[] body) {
		ByteBuffer buf = ByteBuffer.wrap(body);
		
		byte[] bs = new byte[32];
		long tmp = 0l;
		
		buf.get(bs);
		typeId = StringUtils.newString(bs, "UTF-8");
		
		getType = buf.getInt();
		if(GETTYPE_FIRST != getType) {
			tmp = buf.getLong();
			getTime = new Date(tmp);
		}
		
		accountCodeLength = buf.getInt();
		// Rejecting a length larger than the unread bytes before allocating keeps a bad prefix
		// from creating an oversized array.
		if(accountCodeLength > buf.remaining()) {
			throw new BufferUnderflowException();
		}
		if(accountCodeLength > 0) {
			bs = new byte[accountCodeLength];
			buf.get(bs);
			accountCode = StringUtils.newString(bs, "UTF-8");
		}
		
		questionIdsLength = buf.getInt();
		if(questionIdsLength > buf.remaining()) {
			throw new BufferUnderflowException();
		}
		if(questionIdsLength > 0) {
			bs = new byte[questionIdsLength];
			buf.get(bs);
			questionIdsStr = StringUtils.newString(bs, "UTF-8");
		}
		
		bs = new byte[32];
		buf.get(bs);
		accountId = StringUtils.newString(bs, "UTF-8");
		return this;
	}

	public int getCommand() {
		return 16407;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public int getGetType() {
		return getType;
	}

	public void setGetType(int getType) {
		this.getType = getType;
	}

	public Date getGetTime() {
		return getTime;
	}

	public void setGetTime(Date getTime) {
		this.getTime = getTime;
	}

	public String getQuestionIdsStr() {
		return questionIdsStr;
	}

	public void setQuestionIdsStr(String questionIdsStr) {
		this.questionIdsStr = questionIdsStr;
	}

	public String getAccountCode() {
		return accountCode;
	}

	public void setAccountCode(String accountCode) {
		this.accountCode = accountCode;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

}
