/*
 * Wraps one WPCFPClient connection to a named server with login credentials, replacing it with a
 * fresh WPCFPClient on every connect and reconnecting automatically after a disconnect. connect
 * builds and initializes the new client, retires the previous one on a background thread, and
 * records in logined whether login succeeded. When no DisconnectedListener is set, a disconnect of
 * the current client calls onClientDisconnected, which waits five seconds on a new thread and
 * calls connect again, unless the server kicked the user out or needReconnect was cleared. close,
 * dispose, sendMessage and isKickedOutByServer act on the current client, so connect must have run
 * first.
 */
package com.selmelia.base.wpcf;

import com.selmelia.base.wpcf.core.WPCFPClient;
import com.selmelia.base.wpcf.entity.CommServer;
import com.selmelia.base.wpcf.entity.CommUser;
import com.selmelia.base.wpcf.exception.WFCFPException;
import com.selmelia.base.wpcf.listener.DisconnectedListener;
import com.selmelia.base.wpcf.message.CommonMessage;
import com.selmelia.base.wpcf.util.Tools;

import org.apache.mina.core.future.CloseFuture;
import org.apache.mina.core.future.WriteFuture;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WpcfClient {
    private final Logger logger = LoggerFactory.getLogger(getClass());

    private CommServer _commServer;
    private CommUser _commUser;
    private WpcfClientHandler _handler;
    private int _heartBeatIntervalSeconds;
    private int _processThreadCount;
    private DisconnectedListener _disconnectedListener;
    private String _token;
    private byte[] _extendedInformation;

    /**
     * Current client, replaced by each connect and read by the disconnect callbacks and the
     * reconnect thread, hence volatile.
     */
    private volatile WPCFPClient wpcfpClient;
    /**
     * Previous client, handed to the closing thread started in connect.
     */
    private volatile WPCFPClient closingClient;
    private volatile boolean logined = false;

    /**
     * Cleared by close so that the disconnect it causes does not start a reconnect;
     * setNeedReconnect can also clear or restore it.
     */
    private volatile boolean needReconnect = true;

    public void setNeedReconnect(boolean needReconnect) {
        this.needReconnect = needReconnect;
    }

    public WpcfClient(String serverName, String serverAddr, int serverPort, final String loginName, final String password, WpcfClientHandler handler,
            int processThreadCount) {
        // Uses a 30 second heartbeat interval.
        this(serverName, serverAddr, serverPort, loginName, password, handler, processThreadCount, 30);
    }

    /**
     * @param serverName
     * @param serverAddr
     * @param serverPort
     * @param loginName
     * @param password
     * @param handler
     * @param processThreadCount
     * @param heartBeatIntervalSeconds 心跳间隔时间，单位：秒
     */
    public WpcfClient(String serverName, String serverAddr, int serverPort, final String loginName, final String password, WpcfClientHandler handler,
            int processThreadCount, int heartBeatIntervalSeconds) {
        CommServer commServer = new CommServer();
        commServer.setAddress(serverAddr);
        commServer.setPort(serverPort);
        commServer.setName(serverName);
        this._commServer = commServer;

        CommUser commUser = new CommUser();
        commUser.setName(loginName);
        commUser.setPassword(password);
        this._commUser = commUser;
        this._handler = handler;
        this._processThreadCount = processThreadCount;
        this._heartBeatIntervalSeconds = heartBeatIntervalSeconds;
    }

    public void setDisconnectedListener(DisconnectedListener disconnectedListener) {
        this._disconnectedListener = disconnectedListener;
    }

    public void setToken(String token) {
        this._token = token;
    }

    public void setExtendedInformation(byte[] extendedInformation) {
        this._extendedInformation = extendedInformation;
    }

    /**
     * 连接wpcf服务器
     * 
     * @return
     * @throws WpcfException
     */
    public boolean connect() throws WpcfException {
        // The old client is closed on its own thread, so connect does not block while waiting for
        // the close to finish.
        if (wpcfpClient != null) {// 关闭旧的客户端
            closingClient = wpcfpClient;
            new Thread() {
                public void run() {
                    CloseFuture future = closingClient.close();
                    if (future != null) {
                        try {
                            future.await();
                        } catch (InterruptedException e) {
                            logger.error(e.getMessage(), e);
                        }
                    }

                    if (future != null && future.isClosed()) {
                        logger.info("session is closed!");
                    }
                }
            }.start();
        }

        final WPCFPClient newClient = new WPCFPClient();
        wpcfpClient = newClient;
        // The token is passed on only when it is non-null, but the extended information is passed
        // even when null.
        if (_token != null) {
            wpcfpClient.setToken(_token);
        }
        wpcfpClient.setExtendedInformation(_extendedInformation);
        wpcfpClient.init(_commUser, _commServer, null, _handler, _processThreadCount, _heartBeatIntervalSeconds);
        // With a caller-supplied listener, a disconnect only clears logined and notifies that
        // listener; no automatic reconnect is started on this path.
        if (_disconnectedListener != null) {
            wpcfpClient.setDisconnectedListener(new DisconnectedListener() {
                @Override
                public void onDisconnected() {
                    logined = false;
                    if (_disconnectedListener != null) {
                        _disconnectedListener.onDisconnected();
                    }
                }
            });
        } else {
            wpcfpClient.setDisconnectedListener(new DisconnectedListener() {

                @Override
                public void onDisconnected() {
                    // Ignores disconnects from a client that a later connect has already replaced,
                    // so a retired client closing does not trigger another reconnect.
                    if (newClient == wpcfpClient) {
                        onClientDisconnected();
                    }
                }
            });
        }

        try {
            // logined takes the return value of the underlying connect; a WFCFPException is
            // rethrown wrapped in WpcfException.
            logined = wpcfpClient.connect();
            return logined;
        } catch (WFCFPException e) {
            throw new WpcfException(e);
        }
    }

    /**
     * 关闭所有连接，释放资源
     * 
     * @return
     */
    public CloseFuture close() {
        // needReconnect is cleared before closing, so the resulting disconnect event sees it false
        // and onClientDisconnected does not reconnect.
        this.needReconnect = false;
        this.logined = false;
        return wpcfpClient.close();
    }

    /**
     * 释放资源
     */
    public void dispose() {
        wpcfpClient.dispose();
    }

    /**
     * 连接断开事件
     */
    private void onClientDisconnected() {
        this.logined = false;
        // 异地登录下线或不需要重连时，不重连
        if ((wpcfpClient == null || !wpcfpClient.isKickedOutByServer()) && this.needReconnect) {
            // Runs on a new thread so the disconnect callback returns at once; after a 5000 ms
            // pause it calls connect, which creates a new client.
            new Thread() {
                @Override
                public void run() {
                    logger.error("Disconnected by server,ready to relogin...");
                    try {
                        // An interrupt ends the pause early and the reconnect proceeds
                        // immediately.
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                    }
                    try {
                        connect();
                    } catch (WpcfException e) {
                        // A failed reconnect is only logged; this thread schedules no further
                        // attempt.
                        logger.error(e.getMessage(), e);
                    }
                }
            }.start();
        }
    }

    public WriteFuture sendMessage(String messageId, int command, byte[] messageBody) {
        CommonMessage message = new CommonMessage();
        // messageId is a hex string, converted to bytes for the sequence field.
        message.setSequence(Tools.hexString2bytes(messageId));
        message.setCommand(command);
        message.setBody(messageBody);
        return wpcfpClient.sendMessage(message);
    }

    /**
     * 是否登录成功
     * 
     * @return
     */
    public boolean isLogined() {
        return this.logined;
    }

    /**
     * 是否异地登录下线
     * 
     * @return
     */
    public boolean isKickedOutByServer() {
        return wpcfpClient.isKickedOutByServer();
    }

    public static void main(String[] args) {
        // Prints the JVM's java.home property; it does not touch any client state.
        System.out.println(System.getProperty("java.home"));
    }
}
