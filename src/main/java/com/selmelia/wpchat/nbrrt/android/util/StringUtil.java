/*
 * Hand-written string helpers sit beside calls passed straight to the framework StringUtils for
 * charset conversion, byte-limited cutting and length. The hand-written ones map null-like text to
 * empty, detect and build image tags, and left-pad strings. They also classify mobile numbers by
 * running each carrier regex in turn through isRegexMatch.
 */
package com.selmelia.wpchat.nbrrt.android.util;

import com.selmelia.andframe.bigapple.utils.StringUtils;
import com.selmelia.andframe.bigapple.utils.Validators;

public abstract class StringUtil {

    /**
     *  中国移动号段正则表达式
     */
    private static final String REGEX_CHINA_MOBILE = "1(3[4-9]|4[7]|5[012789]|8[23478])\\d{8}";

    /**
     * 中国联通号码正则表达式
     */
    private static final String REGEX_CHINA_UNICOM = "1(3[0-2]|5[56]|4[5]|8[56])\\d{8}";

    /**
     * 中国电信号码正则表达式
     */
    private static final String REGEX_CHINA_TELECOM = "1(3[3]|5[3]|8[019])\\d{8}";

    public static String newString(byte[] bytes, String charsetName) {
        return StringUtils.newString(bytes, charsetName);
    }

    public static byte[] getBytes(String string, String charsetName) {
        return StringUtils.getBytes(string, charsetName);
    }

    public static String cutOut(String text, int maxByte, String apendix) {
        return StringUtils.cutOut(text, maxByte, apendix);
    }

    public static int getRealLength(String text) {
        return StringUtils.getRealLength(text);
    }

    /**
     * 字符串null 转为empty
     *
     * @param oldStr
     * @return
     */
    public static String nullToEmpty(String oldStr) {
        // The literal text "null" is also mapped to empty, covering values that were produced by
        // converting a null to a string.
        if (oldStr == null || "null".equals(oldStr)) {
            return "";
        }
        return oldStr;
    }

    /**
     * 判断字符串中是否包含img标签
     *
     * @param src
     * @return
     */
    public static boolean isContainsImgTag(String src) {
        // When Validators.isEmpty reports the input empty this returns true, so filterImgTag also
        // replaces empty input with its placeholder. Only the single-quoted form that getImgTag
        // builds is detected.
        return Validators.isEmpty(src) ? true : src.contains("<img src='");
    }

    /**
     * 过滤图片标签
     * 
     * @param src
     * @return
     */
    public static String filterImgTag(String src) {
        return StringUtil.isContainsImgTag(src) ? "表情" : src;
    }

    /**
     * 获取图片标签
     *
     * @param src
     * @return
     */
    public static String getImgTag(String src) {
        // The src value is inserted as given, with no escaping of quotes.
        return "<img src='" + src + "'>";
    }

    /**
     * 字符串左添加字符串,直到达到指定长度
     * 
     * @param oldStr
     * @param addStr
     * @param length 字符Str最终长度
     * @return
     */
    public static String addStringLeft(String oldStr, String addStr, int length) {
        StringBuilder stringBuilder = new StringBuilder(oldStr);
        // Whole copies of addStr are inserted, so a multi-character addStr can overshoot. For
        // example, "7" padded with "00" to length 4 becomes "007", then "00007". addStr must be
        // non-empty, since an empty one never lengthens the builder. If length is at or below the
        // current length, the input comes back unchanged.
        while (stringBuilder.length() < length) {
            stringBuilder.insert(0, addStr);
        }
        return stringBuilder.toString();
    }

    /***************** 验证手机号功能 start **********************/
    /**
     * 验证手机号
     * @param phoneNumber
     * @return
     */
    public static boolean isPhoneNumber(String phoneNumber) {
        // A number passes if any carrier pattern matches. Each pattern needs 11 digits: a 1, an
        // allowed two-digit pair, then 8 more. For example, 13800000000 matches the mobile pattern
        // through 3[4-9].
        return isChinaMobile(phoneNumber) || isChinaUnicom(phoneNumber)
                || isChinaTelecom(phoneNumber);
    }

    /**
     * 验证是否为中国移动手机号
     *
     * @param phoneNumber
     * @return
     */
    public static boolean isChinaMobile(String phoneNumber) {
        return isRegexMatch(phoneNumber, StringUtil.REGEX_CHINA_MOBILE);
    }

    /**
     * 验证是否为中国联通手机号
     *
     * @param phoneNumber
     * @return
     */
    public static boolean isChinaUnicom(String phoneNumber) {
        return isRegexMatch(phoneNumber, StringUtil.REGEX_CHINA_UNICOM);
    }

    /**
     * 验证是否为中国电信手机号
     *
     * @param phoneNumber
     * @return
     */
    public static boolean isChinaTelecom(String phoneNumber) {
        return isRegexMatch(phoneNumber, StringUtil.REGEX_CHINA_TELECOM);
    }

    /**
     * 验证是否为正则表达式匹配
     *
     * @param sourceStr
     * @param regex
     * @return
     */
    public static boolean isRegexMatch(String sourceStr, String regex) {
        if (sourceStr == null) {
            return false;
        }

        // String.matches requires the whole string to fit, so a leading +86, spaces or dashes make
        // the check fail.
        return sourceStr.matches(regex);
    }
    /***************** 验证手机号功能 end **********************/

}
