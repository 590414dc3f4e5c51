/*
 * Server-side callbacks. During login they either look up a password or verify a token. After
 * login they receive messages and replies from a logged-in user and report when that user's
 * session closes.
 */
package com.selmelia.base.wpcf;

import org.apache.mina.core.session.IoSession;

/**
 * 服务器事件处理器：登录验证、收到客户端消息与应答、用户会话关闭
 */
public interface WpcfServerHandler {

    /**
     * 用户名密码登录时取用户的密码，返回null表示无此用户
     */
    String getUserPassword(String userName, byte[] extendedInformation);

    /**
     * 令牌登录时验证令牌
     */
    boolean verifyToken(String userName, String token, byte[] extendedInformation);

    void receivedMessage(IoSession session, String userName, String messageId, int command, byte[] messageBody);

    void messageResponsed(String userName, String messageId, int command, byte[] messageBody);

    /**
     * 会话关闭（被同名用户踢出的除外），未登录的会话userName为""
     */
    void onUserSessionClosed(String userName);
}
