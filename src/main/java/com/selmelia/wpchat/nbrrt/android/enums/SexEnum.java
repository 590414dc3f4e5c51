/*
 * Maps the numeric sex codes 1, 2 and 0 to enum constants and back, and renders each constant as a
 * Chinese label. Any code other than 1 or 2 resolves to UNKOWN.
 */
package com.selmelia.wpchat.nbrrt.android.enums;

import java.io.Serializable;

/**
 * 性别状态
 * 
 */
public enum SexEnum implements Serializable{
    // 1为男，2为女，0为未知
    MALE(1), 
    FEMALE(2), 
    UNKOWN(0);
	
	private int value;
	
	private SexEnum(int value){
		this.value = value;
	}
	
	public int getValue(){
		return value;
	}
	
	public String getStringValue(){
        return String.valueOf(value);
    }
	
	/**
	 * Takes an int, unlike the generated valueOf(String). Unknown codes fold to UNKOWN, so
	 * valueOf(7) gives UNKOWN rather than failing.
	 */
	public static SexEnum valueOf(int value) {
        SexEnum sexStateEnum;
        switch (value) {
            case 1:
                sexStateEnum = MALE;
                break;
            case 2:
                sexStateEnum = FEMALE;
                break;
            default:
                sexStateEnum = UNKOWN;
                break;
        }
        return sexStateEnum;
    }
	
	public String getDescription() {
        String desc;
        switch (this) {
            case MALE:
                desc = "男";
                break;
            case FEMALE:
                desc = "女";
                break;
            default:
            	desc = "未知";
                break;
        }
        return desc;
    }
	 
    /**
     * 判断body里面的state是否正确
     * @param state
     * @return
     */
    public static boolean contains(int state) {
        // Unlike valueOf, this rejects codes outside 0 to 2 instead of folding them, so
        // contains(5) is false while contains(0) is true.
        switch (state) {
            case 0: // 未知
            case 1: // 男
            case 2: // 女
                return true;
        }
        return false;
    }

    @Override
    public String toString() {
        // Returns the Chinese label instead of the constant name, so string concatenation shows 男,
        // 女 or 未知; name() still gives MALE and so on.
        return getDescription();
    }
    
    /**
     * Compares by code value; a null argument yields false.
     */
    public boolean equals(SexEnum sex){
        if (sex != null && this.value == sex.value) {
            return true;
        }
        return false;
    }
}
