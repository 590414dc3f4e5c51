/*
 * Enumerates user types by numeric code, with 1 to 3 for base roles, 11 to 15 for finer categories
 * and 0 for unknown. valueOf(int) and valueOfStr turn stored codes into constants, falling back to
 * UNKNOWN for unlisted codes. toString and getDescription give a Chinese label chosen from the
 * same code.
 */
package com.selmelia.wpchat.nbrrt.android.enums;

/**
 * 枚举用户类型：（0未知，1学生，2教师，3家长，11中小学生，12在职教师，13退休教师，14在校大学生，15家长认证用户）
 * 
 */
public enum UserType {
    STUDENT(1), 
    TEACHER(2), 
    PARENT(3), 
    PSSTUDENT(11), 
    WORKINGTEACHER(12), 
    RETIREDTEACHER(13), 
    COLLEGESTUDENT(14), 
    PARENTPASSPORT(15), 
    UNKNOWN(0);

    /**
     * Takes an int, unlike the generated valueOf(String). For example, valueOf(12) gives
     * WORKINGTEACHER, and valueOf(4) gives UNKNOWN because 4 is not listed.
     */
    public static UserType valueOf(int userType) {
        UserType type;
        switch (userType) {
            case 1:
                type = STUDENT;
                break;
            case 2:
                type = TEACHER;
                break;
            case 3:
                type = PARENT;
                break;
            case 11:
                type = PSSTUDENT;
                break;
            case 12:
                type = WORKINGTEACHER;
                break;
            case 13:
                type = RETIREDTEACHER;
                break;
            case 14:
                type = COLLEGESTUDENT;
                break;
            case 15:
                type = PARENTPASSPORT;
                break;
            default:
                type = UNKNOWN;
                break;
        }
        return type;
    }
    
    public static UserType valueOfStr(String userTypeStr) {
        // Integer.parseInt throws NumberFormatException for null or non-numeric text, so only
        // numeric strings reach valueOf. For example, "13" gives RETIREDTEACHER and "abc" throws.
        return valueOf(Integer.parseInt(userTypeStr));
    }

    /**
     * The numeric code that is persisted, for example under the "ownertype" JSON key in
     * ApplicationConfigHelper.
     */
    private int value;

    UserType(int type) {
        value = type;
    }

    public int getValue() {
        return value;
    }

    public String getDescription() {
        // Delegates to toString so the description and the string form cannot differ.
        return toString();
    }

    @Override
    public String toString() {
        String s;
        // Switches on the code rather than on the constant; every constant has a distinct code, so
        // each one maps to exactly one label.
        switch (value) {
            case 1:
                s = "学生";
                break;
            case 2:
                s = "教师";
                break;
            case 3:
                s = "家长";
                break;
            case 11:
                s = "中小学生";
                break;
            case 12:
                s = "在职教师";
                break;
            case 13:
                s = "退休教师";
                break;
            case 14:
                s = "在校大学生";
                break;
            case 15:
                s = "家长PASSPORT";
                break;
            default:
                s = "未知";
                break;
        }
        return s;
    }

}
