/*
 * Checked exception that wraps the underlying cause when connecting or logging in fails.
 */
package com.selmelia.base.wpcf;

/**
 * 连接或登录wpcf服务器失败
 */
public class WpcfException extends Exception {
    private static final long serialVersionUID = 4385871279011437642L;

    public WpcfException(Throwable cause) {
        super(cause);
    }
}
