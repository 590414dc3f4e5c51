/*
 * Holds the protocol's shared limits, timeouts, command codes and status codes used by the client
 * classes. It also builds four public ten-byte tables, FIRST to FOURTH, from private byte
 * constants. Each reply command code is its request code with the top bit set.
 */
package com.selmelia.base.wpcf.core;

public class WPCFPConstants {

    /**
     * 预留
     */
    public static final int PK_HEAD_LENGTH = 26;
    /**
     * 包长度最大限制
     */
    public static final int MAX_PACKAGE_SIZE = 30 * 1024;
    public static final String DEFAULT_CHARSET = "GBK";
    public static final int PK_UUID_LENGTH = 16;

    public static final int CONTENT_MAX_LENGTH = 10214;

    public static final int MAX_PING_TIME = 30;
    /**
     * 480 seconds is eight minutes.
     */
    public static final int TIMESTAMP_TIMEOUT = 480;// 合法时间范围，秒
    /**
     * In milliseconds. WPCFPClient uses it both as the TCP connect timeout and as the longest wait
     * for a login reply, 5 seconds each.
     */
    public static final long CLIENT_CONNECT_TIMEOUT = 5000;

    public static final byte PK_START_FLAG = 0x00;
    private static final byte fk1 = 0x6D;
    private static final byte fk2 = 0x74;
    private static final byte fk3 = 0x69;
    private static final byte fk4 = 0x67;
    private static final byte fk5 = 0x67;
    private static final byte fk6 = 0x71;
    private static final byte fk7 = 0x6F;
    private static final byte fk8 = 0x68;
    private static final byte fk9 = 0x0d;
    private static final byte fk10 = 0x6D;
    public static final byte[] FIRST = new byte[] { fk1, fk2, fk3, fk4, fk5, fk6, fk7, fk8, fk9, fk10 };

    private static final byte fk11 = 0x77;
    private static final byte fk12 = 0x7e;
    private static final byte fk13 = 0x74;
    private static final byte fk14 = 0x70;
    private static final byte fk15 = 0x7c;
    private static final byte fk16 = 0x7c;
    private static final byte fk17 = (byte) 0x88;
    private static final byte fk18 = 0x7f;
    private static final byte fk19 = (byte) 0x85;
    private static final byte fk20 = 0x7a;
    public static final byte[] SECOND = new byte[] { fk11, fk12, fk13, fk14, fk15, fk16, fk17, fk18, fk19, fk20 };

    private static final byte fk21 = 0x0A;
    private static final byte fk22 = (byte) 0x88;
    private static final byte fk23 = 0x7D;
    private static final byte fk24 = 0x7D;
    private static final byte fk25 = (byte) 0x83;
    private static final byte fk26 = 0x7D;
    private static final byte fk27 = 0x7F;
    private static final byte fk28 = (byte) 0x84;
    private static final byte fk29 = (byte) 0x8A;
    private static final byte fk30 = (byte) 0x91;
    public static final byte[] THIRD = new byte[] { fk21, fk22, fk23, fk24, fk25, fk26, fk27, fk28, fk29, fk30 };

    private static final byte fk31 = (byte) 0x87;
    private static final byte fk32 = (byte) 0x98;
    private static final byte fk33 = (byte) 0;
    private static final byte fk34 = (byte) 0x94;
    private static final byte fk35 = (byte) 0x9A;
    private static final byte fk36 = (byte) 0x7D;
    private static final byte fk37 = (byte) 0x6D;
    private static final byte fk38 = (byte) 0x6C;
    private static final byte fk39 = (byte) 0x72;
    private static final byte fk40 = (byte) 0x78;
    public static final byte[] FOURTH = new byte[] { fk31, fk32, fk33, fk34, fk35, fk36, fk37, fk38, fk39, fk40 };

    private static final byte M = (byte) 0x4D;
    private static final byte D = (byte) 0x44;
    private static final byte C5 = (byte) 0x35;
    private static final byte[] MD5 = new byte[] { M, D, C5 };

    public static final String SESSION_KEY_USER_NAME = "userName";
    public static final String SESSION_KEY_SESSION_NAME = "sessionName";

    public static final int TOK_LOGIN = 0x00000001;
    public static final int TOK_QUIT = 0x00000002;
    public static final int TOK_ACT = 0x00000003;
    /**
     * 0x80000001 is -2147483647 as a Java int, so a command < 0 test separates reply codes from
     * request codes.
     */
    public static final int TOK_LOGIN_RESP = 0x80000001;
    public static final int TOK_QUIT_RESP = 0x80000002;
    public static final int TOK_ACT_RESP = 0x80000003;

    /**
     * The session handler treats only this value as success; every other login status closes the
     * session.
     */
    public static final byte TOK_LOGIN_RESP_STATUS_SUCCEED = 0;
    public static final byte TOK_LOGIN_RESP_STATUS_FAIL_USER_PWD_INVALID = 1;
    public static final byte TOK_LOGIN_RESP_STATUS_FAIL_TIME_INVALID = 2;
    public static final byte TOK_LOGIN_RESP_STATUS_FAIL_NET_INVALID = 3;
    public static final byte TOK_LOGIN_RESP_STATUS_FAIL_TOKEN_ERROR = 4;
    public static final byte TOK_LOGIN_RESP_STATUS_FAIL_SAME_USER_LOGINED = 8;

    public static final byte TOK_QUIT_STATUS_NORMAL = 0;
    /**
     * This quit reason makes the session handler flag the client and call the user's kicked-out
     * callback; any other reason is only acknowledged.
     */
    public static final byte TOK_QUIT_STATUS_KICKOUT = 1;

    public static final int TRANSMIT_TYPE_SERVER = 1;
    public static final int TRANSMIT_TYPE_CLIENT = 2;

    /**
     * These byte values are stored in WPCFPClient's int loginType; setToken selects token login.
     */
    public static final byte LOGIN_TYPE_BY_PASSPORD = (byte) 1;
    public static final byte LOGIN_TYPE_BY_TOKEN = (byte) 2;

    public static final String SERVER_LOGIN_NAME_FLAG = "";

}
