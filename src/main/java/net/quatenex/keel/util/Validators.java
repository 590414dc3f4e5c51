/*
 * Null-or-empty check for strings; a string of only whitespace counts as not empty.
 */
package net.quatenex.keel.util;

/**
 * 常用校验
 */
public class Validators {

	/**
	 * null或长度为0的字符串为空
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
