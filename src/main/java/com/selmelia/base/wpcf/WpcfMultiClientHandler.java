/*
 * One handler shared by connections to several servers, where serverName tells which server a
 * message or reply came from.
 */
package com.selmelia.base.wpcf;

import org.apache.mina.core.session.IoSession;

/**
 * 多服务器客户端的共用处理器，serverName区分消息来自哪个服务器
 */
public interface WpcfMultiClientHandler {

    void receivedMessage(IoSession session, String serverName, String messageId, int command, byte[] messageBody);

    void messageResponsed(String serverName, String messageId, int command, byte[] messageBody);
}
