/*
 * Encodes and decodes a student's question. The body starts with a 32-byte category id, an
 * int-prefixed UTF-8 text and the amount as a long. An int-prefixed UTF-8 account code follows,
 * then a picture count and each picture's int size and bytes. It ends with the ask type, plus a
 * 32-byte teacher id for TYPE_TO_SINGLETEACHER or agency id for TYPE_TO_AGENCY. getBytes computes
 * the text and account code lengths itself from the strings, while picture sizes come from
 * picSizeList. valueOf checks each length against the remaining bytes before allocating and fills
 * the fields in the same order.
 */
package net.quatenex.weixinserver.message.wpdy2;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import net.quatenex.weixinserver.message.common.AbstractMessage;

public class FromStudentAskMessage extends AbstractMessage{

	// 问题分类ID
	private String typeId;
	
	// 文字信息长度
	private int textLength;
	
	// 文字信息
	private String text;
	
	// 图片数量
	private int picNum;
	
	// 图片大小信息列表
	private List<Integer> picSizeList;
	
	// 图片信息 列表
	private List<byte[]> picList;
	
	// 金额
	private long amount;
	
	// 账号编码
	private String accountCode;
	
	// 提问方式，取值见 TYPE_TO_* 常量
	private int type;
	
	/**
	 * Ask type values. Only 2 and 3 add an id to the body; any other value, including ones not
	 * listed, adds nothing after the type int.
	 */
	public static final int TYPE_TO_ALLTEACHER = 1;
	public static final int TYPE_TO_SINGLETEACHER = 2;
	public static final int TYPE_TO_AGENCY = 3;
	public static final int TYPE_TO_JUESTTEACHER = 4;
	
	
	// 指定接单老师accountId
	private String toAccountId;
	
	// 单位ID
	private String toAgencyId;
	
	// 账号编码长度
	private int accountCodeLength;
	
	public FromStudentAskMessage(){
		
	}
	
	public FromStudentAskMessage(String typeId, String text, long amount, String accountCode, int picNum, List<Integer> picSizeList, 
			List<byte[]> picList, int type, String toAccountId, String toAgencyId){
		this.typeId = typeId;
		this.text = text;
		this.amount = amount;
		this.accountCode = accountCode;
		this.picNum = picNum;
		this.picSizeList = picSizeList;
		this.picList = picList;
		this.type = type;
		this.toAccountId = toAccountId;
		this.toAgencyId = toAgencyId;
	}
	
	@Override
	public byte[] getBytes() {
		try {
			byte[] textBytes = null;
			if(text != null){
				textBytes = text.getBytes("UTF-8");
				// UTF-8 byte length, not character count, so the prefix matches the bytes written;
				// with null text, textLength keeps its previous value, 0 for a new instance.
				textLength = textBytes.length;
			}
			
			int totalBytes = 0;
			if(picNum > 0){
				// picSizeList must hold at least picNum entries, each equal to the length of the
				// matching picList array. The buffer size and the size prefix use the list value,
				// while put writes the real array.
				for(int i = 0; i < picNum; i++){
					totalBytes += 4;
					totalBytes += picSizeList.get(i);
				}
			}
			
			byte[] accountCodeBytes = null;
			if(accountCode != null){
				accountCodeBytes = accountCode.getBytes("UTF-8");
				accountCodeLength = accountCodeBytes.length;
			}
			
			// Example: 2-byte text, 6-byte account code, two pictures of 100 and 200 bytes and
			// TYPE_TO_SINGLETEACHER give totalBytes 308 and len 32+4+2+8+4+6+4+308+4+32 = 404.
			int len = 32 + 4 + textLength + 8 + 4 + accountCodeLength + 4 + totalBytes + 4;
			// The extra 32 bytes are also reserved for TYPE_TO_JUESTTEACHER, which writes no id;
			// the flip drops the unused space.
			if(type != TYPE_TO_ALLTEACHER){
				len += 32;
			}
			
			ByteBuffer byteBuffer = ByteBuffer.allocate(len);
			byteBuffer.put(StringUtils.getBytes(typeId, "UTF-8"));
			byteBuffer.putInt(textLength);
			if(textLength > 0)
				byteBuffer.put(textBytes);
			
			byteBuffer.putLong(amount);
			byteBuffer.putInt(accountCodeLength);
			if(accountCodeLength > 0)
				byteBuffer.put(accountCodeBytes);
			
			byteBuffer.putInt(picNum);
			if(picNum > 0){
				for(int j = 0; j < picNum; j++){
					byteBuffer.putInt(picSizeList.get(j));
					byteBuffer.put(picList.get(j));
				}
			}
			
			byteBuffer.putInt(type);
			if(type == TYPE_TO_SINGLETEACHER){
				byteBuffer.put(StringUtils.getBytes(toAccountId, "UTF-8"));
			}else if(type == TYPE_TO_AGENCY){
				byteBuffer.put(StringUtils.getBytes(toAgencyId, "UTF-8"));
			}
			
			((Buffer) byteBuffer).flip();
			byte[] array = new byte[byteBuffer.remaining()];
			byteBuffer.get(array);
			return array;
		} catch (Exception e) {
			log.error("", e);
		}
		return null;
	}

	@Override
	public AbstractMessage valueOf(byte[] body) {
		
		ByteBuffer bb = ByteBuffer.wrap(body);
		byte[] bytes = new byte[32];
		
		bb.get(bytes);
		typeId = StringUtils.newString(bytes, "UTF-8");
		
		textLength = bb.getInt();
		if(textLength > 0){
			if(textLength > bb.remaining())
				throw new BufferUnderflowException();
			bytes = new byte[textLength];
			bb.get(bytes);
			text = StringUtils.newString(bytes, "UTF-8");
		}
		
		amount = bb.getLong();
		accountCodeLength = bb.getInt();
		if(accountCodeLength > 0){
			if(accountCodeLength > bb.remaining())
				throw new BufferUnderflowException();
			bytes = new byte[accountCodeLength];
			bb.get(bytes);
			accountCode = StringUtils.newString(bytes, "UTF-8");
		}
		
		picNum = bb.getInt();
		
		int perSize = 0;
		if(picNum > 0){
			// Each picture needs at least its 4-byte size, so with 40 bytes left at most 10
			// pictures can fit. A larger count is rejected before the lists are sized by it.
			if(picNum > bb.remaining() / 4)
				throw new BufferUnderflowException();
			picSizeList = new ArrayList<Integer>(picNum);
			picList = new ArrayList<byte[]>(picNum);
			for(int i = 0; i < picNum; i++){
				perSize = bb.getInt();
				picSizeList.add(perSize);
				// Checked per picture, so a bad size fails before a large array is allocated.
				if(perSize > bb.remaining())
					throw new BufferUnderflowException();
				bytes = new byte[perSize];
				bb.get(bytes);
				picList.add(bytes);
			}
		}
		
		type = bb.getInt();
		// Must mirror the branch in getBytes so the optional 32-byte id is read only when it was
		// written.
		if(type == TYPE_TO_SINGLETEACHER){
			bytes = new byte[32];
			bb.get(bytes);
			toAccountId = StringUtils.newString(bytes, "UTF-8");
		} else if(type == TYPE_TO_AGENCY){
			bytes = new byte[32];
			bb.get(bytes);
			toAgencyId = StringUtils.newString(bytes, "UTF-8");
		}
		
		return this;
	}

	@Override
	public int getCommand() {
		return 16452;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public int getTextLength() {
		return textLength;
	}

	public void setTextLength(int textLength) {
		this.textLength = textLength;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public long getAmount() {
		return amount;
	}

	public void setAmount(long amount) {
		this.amount = amount;
	}
	
	public int getPicNum() {
		return picNum;
	}

	public void setPicNum(int picNum) {
		this.picNum = picNum;
	}

	public List<Integer> getPicSizeList() {
		return picSizeList;
	}

	public void setPicSizeList(List<Integer> picSizeList) {
		this.picSizeList = picSizeList;
	}

	public List<byte[]> getPicList() {
		return picList;
	}

	public void setPicList(List<byte[]> picList) {
		this.picList = picList;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getToAccountId() {
		return toAccountId;
	}

	public void setToAccountId(String toAccountId) {
		this.toAccountId = toAccountId;
	}

	public String getToAgencyId() {
		return toAgencyId;
	}

	public void setToAgencyId(String toAgencyId) {
		this.toAgencyId = toAgencyId;
	}

	public String getAccountCode() {
		return accountCode;
	}

	public void setAccountCode(String accountCode) {
		this.accountCode = accountCode;
	}
	
}
