/*
 * Lists the five friend-request states with fixed integer codes 0 to 4, converts a stored code
 * back to a state, and gives each state a Chinese display label.
 */
package net.quatenex.weixinserver.entity;

/**
 * 好友邀请状态类型
 */
public enum FriendRequestStateType {
	//待处理
	WAIT4HANDLE(0),
	//已发送
	SEND(1),
	//已通知
	NOTIFY(2),
	//同意
	AGREE(3),
	//拒绝
	DISAGREE(4);
	
	private int value;
	private FriendRequestStateType(int value){
		this.value = value;
	}
	
	public int getValue(){
		return value;
	}
	
	/**
	 * 根据值来转换枚举类型
	 * @param value
	 * @return
	 */
	public static FriendRequestStateType valueOf(int value){
		// Codes outside 0 to 4 fall back to WAIT4HANDLE, so 9 yields WAIT4HANDLE rather than an
		// error.
		switch(value){
			case 0: return WAIT4HANDLE;
			case 1: return SEND;
			case 2: return NOTIFY;
			case 3: return AGREE;
			case 4: return DISAGREE;
			default : return WAIT4HANDLE;
			
		}
	}
	
	@Override
	public String toString(){
		// Returns the Chinese label, so use name() to get the constant's identifier.
		switch(this){
			case WAIT4HANDLE: return "待处理";
			case SEND: return "已发送";
			// NOTIFY and AGREE display their own state text here.
			case NOTIFY: return "已通知";
			case AGREE: return "同意";
			case DISAGREE: return "拒绝";
			default: return "待处理";
		}
	}
	
	/**
	 * Overloads equals(Object) instead of overriding it and compares the codes, which are
	 * distinct, so it is true only for the same constant.
	 */
	public boolean equals(FriendRequestStateType fsts){
		if(fsts == null){ return false;}
		if(this.value == fsts.value){ return true; }
		
		return false;
	}
	
	public boolean equals(int value){
		return this.value == value;
	}
}
