/*
 * Maps the user roles student, teacher and parent to codes 1 to 3, with UNKNOWN as -1, and gives
 * English and Chinese descriptions.
 */
package net.quatenex.weixinserver.entity;

/**
 * 用户类型
 */
public enum OwnerType {
	//学生
	STUDENT(1),
	//老师
	TEACHER(2),
	//家长
	PARENT(3),
	//未知用户类型
	UNKNOWN(-1);
	
	private int value;
	private OwnerType(int value){
		this.value = value;
	}
	
	public int getValue(){
		return value;
	}
	
	public String getStringValue(){
		// Returns the code as text, for example "2" for TEACHER and "-1" for UNKNOWN.
		return String.valueOf(this.value);
	}
	
	/**
	 * 根据值来转换枚举类型
	 * @param value
	 * @return
	 */
	public static OwnerType valueOf(int value){
		// Every other code, including -1 and 0, maps to UNKNOWN, so UNKNOWN round-trips through
		// its own value.
		switch(value){
			case 1: return STUDENT;
			case 2: return TEACHER;
			case 3: return PARENT;
			default : return UNKNOWN;
		}
	}
	
	public String getEnDescription(){
		switch(this){
			case STUDENT:return "student";
			case TEACHER:return "teacher";
			case PARENT:return "parent";
			default:return "unknown";
		}
	}
	
	public String getChDescription(){
		switch(this){
			case STUDENT:return "学生";
			case TEACHER:return "老师";
			case PARENT:return "家长";
			default:return "未知用户类型";
		}
	}
	
	/**
	 * The display text is the Chinese description, so use getEnDescription or name() to get
	 * another form.
	 */
	@Override
	public String toString(){
			return getChDescription();
	}
	
	public boolean equals(OwnerType ot){
		if(ot == null){ return false; }
		if(this.value == ot.value){ return true; }
		
		return false; 
	}
	
	public boolean equals(int value){
		return this.value == value;
	}
}
