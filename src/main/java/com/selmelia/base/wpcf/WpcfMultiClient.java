/*
 * Keeps one WpcfClient per server name in a concurrent map and routes each send to the client
 * registered under that name. addClient builds each client with its own MultiClientHandler,
 * connects it at once, and registers it even when the connect throws. Every received message and
 * response from any client is forwarded to the single WpcfMultiClientHandler given to the
 * constructor. closeAll closes every registered client, which also stops their automatic
 * reconnects.
 */
package com.selmelia.base.wpcf;

import com.selmelia.base.wpcf.message.CommonMessage;
import com.selmelia.base.wpcf.util.Tools;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.mina.core.session.IoSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WpcfMultiClient {
    private final Logger logger = LoggerFactory.getLogger(getClass());

    private final Map<String, WpcfClient> clientMap = new ConcurrentHashMap<String, WpcfClient>();

    private final boolean kickedOutByServerNeedReconnect = false;

    private final WpcfMultiClientHandler handler;

    public WpcfMultiClient(WpcfMultiClientHandler handler) {
        this.handler = handler;
    }

    public void addClient(String serverName, String serverAddr, int serverPort, final String loginName, final String password, int processThreadCount) {
        MultiClientHandler multiClientHandler = new MultiClientHandler();
        WpcfClient wpcfClient = new WpcfClient(serverName, serverAddr, serverPort, loginName, password, multiClientHandler, processThreadCount);
        // Connect failures are logged, not thrown, so addClient registers the client either way.
        try {
            wpcfClient.connect();
        } catch (WpcfException e) {
            logger.error(e.getMessage(), e);
        }
        multiClientHandler.setWpcfClient(wpcfClient);
        clientMap.put(serverName, wpcfClient);
    }

    public void sendMessage(String serverName, String messageId, int command, byte[] messageBody) {
        WpcfClient wpcfClient = clientMap.get(serverName);
        // An unknown server name is only logged, and nothing is sent.
        if (wpcfClient == null) {
            logger.error("Client [" + serverName + "] is null!");
        } else {
            CommonMessage message = new CommonMessage();
            message.setSequence(Tools.hexString2bytes(messageId));
            message.setCommand(command);
            message.setBody(messageBody);
            // The send is delegated to the client, which builds its own CommonMessage from the
            // same arguments.
            wpcfClient.sendMessage(messageId, command, messageBody);
        }
    }

    public void closeAll() {
        for (WpcfClient client : clientMap.values()) {
            client.close();
        }
    }

    /**
     * Per-client adapter that forwards callbacks to the shared handler; these clients get no
     * DisconnectedListener, so WpcfClient's own five-second reconnect applies to them.
     */
    private class MultiClientHandler implements WpcfClientHandler {
        WpcfClient wpcfClient;

        public void setWpcfClient(WpcfClient wpcfClient) {
            this.wpcfClient = wpcfClient;
        }

        public MultiClientHandler() {
        }

        @Override
        public void receivedMessage(IoSession session, String serverName, String messageId, int command, byte[] messageBody) {
            handler.receivedMessage(session, serverName, messageId, command, messageBody);
        }

        @Override
        public void messageResponsed(String serverName, String messageId, int command, byte[] messageBody) {
            handler.messageResponsed(serverName, messageId, command, messageBody);
        }

        @Override
        public void kickedOutByServer() {
            // Only logs; reconnecting is left to WpcfClient, which does not reconnect a client
            // that reports it was kicked out.
            logger.error("Kicked out by server,ready to relogin...");
        }
    }
}
