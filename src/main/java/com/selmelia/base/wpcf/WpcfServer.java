package com.selmelia.base.wpcf;

import com.selmelia.base.wpcf.core.WPCFPServer;
import com.selmelia.base.wpcf.message.CommonMessage;
import com.selmelia.base.wpcf.util.Tools;

import org.apache.mina.core.future.WriteFuture;

public class WpcfServer {
    private final WPCFPServer wpcfpServer;

    public WpcfServer(String serverName, int serverPort, WpcfServerHandler handler, int processThreadCount) {
        // Starts listening during construction, so messages can arrive before the constructor
        // returns. It binds on this thread, so a port that cannot be bound throws here.
        this.wpcfpServer = new WPCFPServer(serverName, serverPort, handler, 0, processThreadCount);
        this.wpcfpServer.run();
    }

    /**
     * @param serverName
     * @param serverPort
     * @param handler
     *            消息处理器
     * @param processThreadCount
     *            消息处理线程数
     * @param heartBeatIntervalSeconds
     *            心跳间隔时间，单位：秒
     * @param isKickNewUserWithSameName
     */
    public WpcfServer(String serverName, int serverPort, WpcfServerHandler handler, int processThreadCount, int heartBeatIntervalSeconds,
            boolean isKickNewUserWithSameName) {
        // Same as above but with an explicit heartbeat interval and a flag for how a second login
        // with the same name is handled.
        this.wpcfpServer = new WPCFPServer(serverName, serverPort, handler, 0, processThreadCount, heartBeatIntervalSeconds, isKickNewUserWithSameName);
        this.wpcfpServer.run();
    }

    /**
     * @param toClientUser
     *            被发送者
     * @param messageId
     * @param command
     * @param messageBody
     */
    public WriteFuture sendMessage(String toClientUser, String messageId, int command, byte[] messageBody) {
        CommonMessage message = new CommonMessage();
        message.setSequence(Tools.hexString2bytes(messageId));
        message.setCommand(command);
        message.setBody(messageBody);
        return this.wpcfpServer.sendMessage(toClientUser, message);
    }

    public void close() {
        wpcfpServer.close();
    }
}
