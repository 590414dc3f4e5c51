/*
 * Carries the reply to a friend query as a big-endian binary body. The body starts with a two-byte
 * flag, and only when the flag equals 1 does it go on with a 32-byte account ID, a four-byte count
 * and one 32-byte ID per friend. getBytes writes this layout and valueOf reads it into the same
 * fields, so the two must change together. setFriendAccountIdList also sets the count, and valueOf
 * relies on that count to know how many IDs to read.
 */
package net.quatenex.weixinserver.message.resp;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import net.quatenex.weixinserver.message.common.AbstractMessage;

public class FromQueryFriendRespMessage extends AbstractMessage{
	/**
	 * 客户端不需要更新好友信息
	 */
	public static final int ISNEEDUPDATEFRIEND_NO = 2;
	/**
	 * 客户端需要更新好友信息
	 */
	public static final int ISNEEDUPDATEFRIEND_YES = 1;
	/**
	* 空的朋友哈希值
	*/
	public static final String BLANK_FRIEND_HASH = "00000000000000000000000000000000";
	/**
	 * 是否需要更新朋友信息
	 */
	private short isNeedUpdateFriend;
	private String accountId;
	private int friendAccountIdNum;
	private List<String> friendAccountIdList = new ArrayList<String>();
	/**
	 * 比特数组 = 原来的值 + 32byte账户ID + 4byte个数 + 32byte * 个数
	 */
	public byte[] getBytes() {
		// The size covers the full update case: with 3 friends it is 2 + 96 + 32 + 4 = 134 bytes.
		// When the flag is not 1, only the 2-byte flag is written and the flip below trims the
		// result to 2 bytes.
		int length = 2 + friendAccountIdList.size() * 32 + 32 +4;
		ByteBuffer buf = ByteBuffer.allocate(length);
		buf.putShort(isNeedUpdateFriend);
		if(isNeedUpdateFriend==1){
			buf.put(StringUtils.getBytes(accountId,"iso8859-1"));
			// The count written comes from the field, not from the list size, so it matches the
			// list only when the two are kept in step, as setFriendAccountIdList does.
			buf.putInt(friendAccountIdNum);
			for(String item : friendAccountIdList){
				buf.put(StringUtils.getBytes(item,"iso8859-1"));
			}
		}
		((Buffer) buf).flip();
		byte[] b = new byte[buf.remaining()];
		buf.get(b);
		return b;
	}
	public AbstractMessage valueOf(byte[] bodyBytes) {
		ByteBuffer buf = ByteBuffer.wrap(bodyBytes);
		isNeedUpdateFriend = buf.getShort();
		if(isNeedUpdateFriend==1){
			byte[] msg = new byte[32];
			buf.get(msg);
			accountId = StringUtils.newString(msg,"iso8859-1");
			friendAccountIdNum = buf.getInt();
			// The same 32-byte array is reused for every ID, which works because each ID becomes a
			// String before the next read overwrites the array.
			for(int i =0; i<friendAccountIdNum;i++){
				buf.get(msg);
				friendAccountIdList.add(StringUtils.newString(msg,"iso8859-1"));	
			}
			return this;
		}else{
			// Any other flag value, such as ISNEEDUPDATEFRIEND_NO, leaves accountId and the list
			// as they were.
			return this;
		}
		
	}

	public int getCommand() {
		return -2147475200;
	}
	public short getIsNeedUpdateFriend() {
		return isNeedUpdateFriend;
	}
	public void setIsNeedUpdateFriend(short isNeedUpdateFriend) {
		this.isNeedUpdateFriend = isNeedUpdateFriend;
	}
	public String getAccountId(){
		return accountId;
	}
	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}
	public int getFriendAccountIdNum(){
		return friendAccountIdNum;
	}
	public void setFriendAccountIdNum(int friendAccountIdNum){
		this.friendAccountIdNum = friendAccountIdNum;
	}
	public List<String> getFriendAccountIdList(){
		return friendAccountIdList;
	}
	public void setFriendAccountIdList(List<String> friendAccountIdList){
		// A null or empty list is ignored, and the previous list and count are kept.
		if(null!= friendAccountIdList && !friendAccountIdList.isEmpty()){
			this.friendAccountIdNum = friendAccountIdList.size();
			this.friendAccountIdList = friendAccountIdList;			
		}
	}
}
