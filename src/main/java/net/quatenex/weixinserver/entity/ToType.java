/*
 * Marks a message recipient as a single user (1) or a group (2), converts the code back to a type,
 * and gives each type a Chinese label.
 */
package net.quatenex.weixinserver.entity;

/**
 * 接收发送类型
 * 
 */
public enum ToType {
	USER(1),GROUP(2);
	private int value;
	private ToType(int value){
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
	public static ToType valueOf(int value){
		// Any code other than 2, such as 0 or 3, is read as USER.
		switch(value){
			case 1: return USER;
			case 2: return GROUP;
			default : return USER;
			
		}
	}
	
	@Override
	public String toString(){
		switch(this){
			case USER: return "用户";
			case GROUP: return "群组";
			default: return "用户";
		}
	}
	
	public boolean equals(ToType tt){
		if(tt == null){ return false;}
		if(this.value == tt.value){ return true; }
		
		return false;
	}
	
	public boolean equals(int value){
		return this.value == value;
	}
}
