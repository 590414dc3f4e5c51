// Stands in for the app's servers: starts the HTTP and chat stand-ins in one process over one shared Store.
package com.selmelia.wpchat.standin;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * 启动两个替身服务器：main用端口参数(默认http 8090、聊天8091)；测试用start(0, 0)取空闲端口，用完stop()
 */
public class StandInServers {
    public static final int DEFAULT_HTTP_PORT = 8090;
    public static final int DEFAULT_CHAT_PORT = 8091;

    public final Store store;
    public final HttpStandIn http;
    public final ChatStandIn chat;

    private StandInServers(Store store, HttpStandIn http, ChatStandIn chat) {
        this.store = store;
        this.http = http;
        this.chat = chat;
    }

    /**
     * 端口为0时取空闲端口；返回后两个端口都已可连接
     */
    public static StandInServers start(int httpPort, int chatPort) throws IOException {
        Store store = new Store();
        HttpStandIn http = new HttpStandIn(store, httpPort);
        if (chatPort == 0) {
            try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                chatPort = socket.getLocalPort();
            }
        }
        store.chatAddress = "127.0.0.1:" + chatPort;
        ChatStandIn chat = new ChatStandIn(store, chatPort);
        chat.start();
        http.start();
        return new StandInServers(store, http, chat);
    }

    public void stop() {
        http.stop();
        chat.stop();
    }

    public static void main(String[] args) throws IOException {
        StandInServers servers = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_HTTP_PORT,
                args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_CHAT_PORT);
        System.out.println("stand-in servers: upgrade check " + servers.store.webUrl + "/upgrade.properties, chat "
                + servers.store.chatAddress);
    }
}
