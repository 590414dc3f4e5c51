/*
 * Maps the message types text, image and voice to codes 1 to 3, converts codes back to types, and
 * gives each type a Chinese label.
 */
package net.quatenex.weixinserver.entity;

/**
 * 消息类型
 */
public enum MsgType {
	//文字
	TEXT(1),
	//图片
	IMAGE(2),
	//语音
	VOICE(3)
	;

	
	private int value;
	
	private MsgType(int value){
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
	public static MsgType valueOf(int value){
		// Any code other than 1, 2 or 3, such as 0, falls back to TEXT.
		switch(value){
			case 1: return TEXT;
			case 2: return IMAGE;
			case 3: return VOICE;
			default : return TEXT;
		}
	}
	
	@Override
	public String toString(){
		switch(this){
			case TEXT: return "文字";
			case IMAGE: return "图片";
			case VOICE: return "语音";
			default : return "文字";
		}
	}
	
	public boolean equals(MsgType mt){
		if(mt == null){ return false;}
		if(this.value == mt.value){ return true; }
		
		return false;
	}
	
	public boolean equals(int value){
		return this.value == value;
	}
}
