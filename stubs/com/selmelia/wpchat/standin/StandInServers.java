// Stands in for the app's servers: starts the HTTP and chat stand-ins in one process over one shared Store.
package com.selmelia.wpchat.standin;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * 启动两个替身服务器：main用端口参数(默认http 8090、聊天8091)和可选的版本号；测试用start(0, 0)取空闲端口，用完stop()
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
        if (chatPort == 0) {
            try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                chatPort = socket.getLocalPort();
            }
        }
        store.chatAddress = "127.0.0.1:" + chatPort;
        ChatStandIn chat = new ChatStandIn(store, chatPort);
        HttpStandIn http = new HttpStandIn(store, chat, httpPort);
        chat.start();
        http.start();
        return new StandInServers(store, http, chat);
    }

    public void stop() {
        http.stop();
        chat.stop();
    }

    /** 参数：http端口、聊天端口、要宣告的版本号(大于应用的versionCode 1时应用提示升级) */
    public static void main(String[] args) throws IOException {
        StandInServers servers = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_HTTP_PORT,
                args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_CHAT_PORT);
        if (args.length > 2) {
            servers.store.versionCode = Integer.parseInt(args[2]);
        }
        System.out.println("stand-in servers: upgrade check " + servers.store.webUrl + "/upgrade.properties, chat "
                + servers.store.chatAddress);
    }
}
