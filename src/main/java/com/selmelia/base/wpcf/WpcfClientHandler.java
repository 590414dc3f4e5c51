/*
 * Callbacks a client receives from a wpcf connection: plain messages from a server, replies to
 * messages it sent, and being kicked off by the server.
 */
package com.selmelia.base.wpcf;

import org.apache.mina.core.session.IoSession;

/**
 * 客户端事件处理器：收到服务器消息、收到应答、被服务器踢出
 */
public interface WpcfClientHandler {

    void receivedMessage(IoSession session, String serverName, String messageId, int command, byte[] messageBody);

    /**
     * 命令字为负值的消息，即对先前所发消息的应答
     */
    void messageResponsed(String serverName, String messageId, int command, byte[] messageBody);

    /**
     * 同名用户在别处登录，本连接被服务器踢出
     */
    void kickedOutByServer();
}
