/*
 * Derives an uppercase index letter from the first non-blank character of a name, using pinyin4j
 * for Chinese characters.
 */
package com.selmelia.wpchat.nbrrt.android.util;

import android.content.Context;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * 汉字转拼音(pinyin4j)，用于通讯录的字母索引
 */
public abstract class PinyinUtil {

    /**
     * 名字第一个字的拼音首字母(大写)；不是汉字时为该字符本身(字母转大写)，名字为空时为null
     */
    public static String toPinyinUpperF(Context context, String name) {
        if (name == null || name.trim().length() == 0) {
            return null;
        }
        char first = name.trim().charAt(0);
        // pinyin4j returns null for a character that is not Chinese, so such a character passes
        // through unchanged. For a character with several readings only the first one is used.
        String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(first);
        if (pinyins != null && pinyins.length > 0 && pinyins[0].length() > 0) {
            first = pinyins[0].charAt(0);
        }
        // For example, "张三" gives Z through "zhang1", "bob" gives B, and "1x" gives 1.
        return String.valueOf(first).toUpperCase();
    }

}
