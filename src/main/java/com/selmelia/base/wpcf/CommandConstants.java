/*
 * Holds the echo command codes used to check that a TCP session is alive.
 */
package com.selmelia.base.wpcf;

public class CommandConstants {
    /**
     * 检测tcp 会话连接的命令请求
     */
    public static final int TOK_ECHO = 0x09;
    /**
     * 检测tcp 会话连接的命令响应
     */
    public static final int TOK_ECHO_RESP = 0x80000009;
}
