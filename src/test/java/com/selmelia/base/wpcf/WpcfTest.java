/*
 * Tests WpcfServer, WpcfClient, WpcfMultiClient and ClientSessionManager over loopback, each test
 * on its own free port. Every Handler appends to the shared events queue from the network threads.
 * When a Handler receives a message, it writes a reply on the same session. So one send produces a
 * "recv" event on the receiving side and then a "resp" event on the sender. The test thread waits
 * for these with expect(). The last two tests use raw sockets to read a heartbeat header and to
 * check that a malformed packet closes the connection.
 */
package com.selmelia.base.wpcf;

import static org.junit.Assert.*;

import com.selmelia.base.wpcf.core.WPCFPConstants;
import com.selmelia.base.wpcf.core.WPCFPServer;
import com.selmelia.base.wpcf.entity.CommServer;
import com.selmelia.base.wpcf.entity.CommUser;
import com.selmelia.base.wpcf.message.CommonMessage;
import com.selmelia.base.wpcf.session.ClientSessionManager;
import com.selmelia.base.wpcf.util.Tools;
import com.selmelia.base.wpcf.util.UUIDGenerator;
import com.selmelia.base.wpcf.util.UUIDUtils;

import java.io.DataInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.mina.core.session.IoSession;
import org.junit.Test;

/**
 * 回环上的wpcf服务器与客户端：登录、收发与应答、同名踢出、多服务器、心跳、测试服务器main
 */
public class WpcfTest {
    /**
     * Shared by the server and client handlers of one test. JUnit 4 builds a new test object for
     * each test method, so events never carry over between tests.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();

    /** 记录各端事件；收到消息时在同一会话上回一条应答(命令字最高位置1) */
    class Handler implements WpcfServerHandler, WpcfClientHandler, WpcfMultiClientHandler {
        /**
         * "carol" gets a null password, so the login tests can show an unknown user being refused;
         * every other name has password "pw".
         */
        public String getUserPassword(String userName, byte[] extendedInformation) {
            return "carol".equals(userName) ? null : "pw";
        }

        /**
         * Token login only passes with token "tok" and extended information "ext". client() sets
         * both together whenever a token is given.
         */
        public boolean verifyToken(String userName, String token, byte[] extendedInformation) {
            return "tok".equals(token) && "ext".equals(new String(extendedInformation));
        }

        /**
         * The event text is "recv <name> <messageId> <hex command> <body>". For example, command
         * 0x1100 with body "hi" from alice gives "recv alice <id> 1100 hi".
         */
        public void receivedMessage(IoSession session, String name, String messageId, int command, byte[] body) {
            events.add("recv " + name + " " + messageId + " " + Integer.toHexString(command) + " " + new String(body));
            CommonMessage reply = new CommonMessage();
            // The reply reuses the request's messageId as its sequence, so the sender's "resp"
            // event carries the same id the test generated.
            reply.setSequence(Tools.hexString2bytes(messageId));
            // Setting the top bit marks the reply, for example 0x1100 | 0x80000000 = 0x80001100,
            // which is logged as "80001100".
            reply.setCommand(command | 0x80000000);
            reply.setBody(body);
            session.write(reply);
        }

        public void messageResponsed(String name, String messageId, int command, byte[] body) {
            events.add("resp " + name + " " + messageId + " " + Integer.toHexString(command) + " " + new String(body));
        }

        public void onUserSessionClosed(String userName) {
        }

        public void kickedOutByServer() {
            events.add("kicked");
        }
    }

    private static int freePort() throws Exception {
        // Binding port 0 lets the OS pick an unused port. The socket is closed before returning so
        // the server under test can bind the same port.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        return port;
    }

    private WpcfServer server(String name, int port) throws Exception {
        WpcfServer server = new WpcfServer(name, port, new Handler(), 2);
        // The constructor may return before the port accepts connections. This loop probes with a
        // plain connect up to 50 times, 100 ms apart, which is about 5 s before giving up.
        for (int i = 0; i < 50; i++) {
            try {
                new Socket("127.0.0.1", port).close();
                return server;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
        throw new AssertionError("server not listening on " + port);
    }

    private WpcfClient client(int port, String user, String password, String token) {
        // The first argument "s" is the server name seen in this client's "resp" events, for
        // example "resp s <id> ...". Reconnecting is switched off for every client built here.
        WpcfClient client = new WpcfClient("s", "127.0.0.1", port, user, password, new Handler(), 2);
        client.setNeedReconnect(false);
        // With a token, the password argument is null in every caller, so the login can only pass
        // through Handler.verifyToken.
        if (token != null) {
            client.setToken(token);
            client.setExtendedInformation("ext".getBytes());
        }
        return client;
    }

    private static CommServer commServer(String name, int port) {
        CommServer commServer = new CommServer();
        commServer.setName(name);
        commServer.setAddress("127.0.0.1");
        commServer.setPort(port);
        return commServer;
    }

    private void expect(String event) throws InterruptedException {
        // Each poll waits up to 5 s, and a null from a timeout fails the assertion. Events other
        // than the wanted one are discarded. An event therefore has to be awaited before any event
        // that follows it, or it is lost and the later expect times out.
        for (String e = events.poll(5, TimeUnit.SECONDS); !event.equals(e); e = events.poll(5, TimeUnit.SECONDS)) {
            assertNotNull("no event: " + event, e);
        }
    }

    private static void refused(WpcfClient client) {
        // A refused login must surface as a WpcfException from connect(). If connect() returns,
        // whether true or false, the test fails.
        try {
            client.connect();
            fail("login accepted");
        } catch (WpcfException e) {
            assertFalse(client.isLogined());
        }
    }

    @Test
    public void logsInByPasswordAndByTokenAndRefusesBadOnes() throws Exception {
        int port = freePort();
        WpcfServer server = server("s", port);
        WpcfClient byPassword = client(port, "alice", "pw", null);
        assertTrue(byPassword.connect());
        WpcfClient byToken = client(port, "bob", null, "tok");
        assertTrue(byToken.connect());
        assertTrue(byToken.isLogined());
        // These three refusals cover a user whose password lookup gives null, a wrong password,
        // and a wrong token for a known name.
        refused(client(port, "carol", "pw", null));
        refused(client(port, "alice", "wrong", null));
        refused(client(port, "bob", null, "bad"));
        byPassword.close();
        byToken.close();
        server.close();
    }

    @Test
    public void aServerOnATakenPortFailsToStart() throws Exception {
        int port = freePort();
        WpcfServer server = server("s", port);
        try {
            // A second server on a bound port is expected to fail in its constructor with a
            // RuntimeException.
            new WpcfServer("s2", port, new Handler(), 2);
            fail("a second server started on the same port");
        } catch (RuntimeException expected) {
        }
        server.close();
    }

    @Test
    public void messagesGoEachWayAndRepliesReachTheSender() throws Exception {
        int port = freePort();
        WpcfServer server = server("s", port);
        WpcfClient client = client(port, "alice", "pw", null);
        client.connect();
        String id = UUIDUtils.createId();
        client.sendMessage(id, 0x1100, "hi".getBytes());
        expect("recv alice " + id + " 1100 hi");
        expect("resp s " + id + " 80001100 hi");
        id = UUIDUtils.createId();
        server.sendMessage("alice", id, 0x1200, "yo".getBytes());
        expect("recv s " + id + " 1200 yo");
        expect("resp alice " + id + " 80001200 yo");
        // Sending to a user with no session does not throw. The returned result is expected to
        // carry an IllegalArgumentException.
        assertTrue(server.sendMessage("nobody", id, 0x1200, new byte[0]).getException() instanceof IllegalArgumentException);
        client.close();
        server.close();
    }

    @Test
    public void secondLoginUnderTheSameNameKicksTheFirstOut() throws Exception {
        int port = freePort();
        WpcfServer server = server("s", port);
        WpcfClient first = client(port, "alice", "pw", null);
        first.connect();
        WpcfClient second = client(port, "alice", "pw", null);
        // The second login under "alice" must push the first client out; "kicked" comes from the
        // first client's Handler.
        second.connect();
        expect("kicked");
        assertTrue(first.isKickedOutByServer());
        assertFalse(second.isKickedOutByServer());
        String id = UUIDUtils.createId();
        server.sendMessage("alice", id, 0x1200, "to second".getBytes());
        // The server logs "resp alice" only when a connected client answers, and only the second
        // client is still logged in, so this shows delivery reached it.
        expect("resp alice " + id + " 80001200 to second");
        second.close();
        server.close();
    }

    @Test
    public void multiClientAndSessionManagerTalkToTwoServers() throws Exception {
        int port1 = freePort(), port2 = freePort();
        WpcfServer server1 = server("one", port1);
        WpcfServer server2 = server("two", port2);
        WpcfMultiClient multiClient = new WpcfMultiClient(new Handler());
        // The names "s1" and "s2" given here, not the servers' own names "one" and "two", are what
        // the multi-client handler reports. That is why the expected events read "resp s2" and
        // "recv s1".
        multiClient.addClient("s1", "127.0.0.1", port1, "alice", "pw", 2);
        multiClient.addClient("s2", "127.0.0.1", port2, "alice", "pw", 2);
        String id = UUIDUtils.createId();
        multiClient.sendMessage("s2", id, 0x1100, "m2".getBytes());
        expect("resp s2 " + id + " 80001100 m2");
        id = UUIDUtils.createId();
        server1.sendMessage("alice", id, 0x1200, "m1".getBytes());
        expect("recv s1 " + id + " 1200 m1");
        multiClient.closeAll();
        CommUser bob = new CommUser();
        bob.setName("bob");
        bob.setPassword("pw");
        // Logs in as bob to both listed servers. The message's sequence bytes, printed with
        // Tools.toHexString, must equal the messageId the server reports in its "recv" event.
        ClientSessionManager manager = new ClientSessionManager(bob);
        manager.setCommServerList(Arrays.asList(commServer("s1", port1), commServer("s2", port2)));
        CommonMessage message = new CommonMessage();
        message.setSequence(UUIDGenerator.generateBytes());
        message.setCommand(0x1100);
        message.setBody("m3".getBytes());
        manager.getClient("s2").sendMessage(message);
        expect("recv bob " + Tools.toHexString(message.getSequence()) + " 1100 m3");
        manager.getClient("s1").dispose();
        manager.getClient("s2").dispose();
        server1.close();
        server2.close();
    }

    @Test
    public void serverSendsHeartbeatsToAnIdleConnection() throws Exception {
        int port = freePort();
        WpcfServer server = new WpcfServer("s", port, new Handler(), 2, 1, false);
        // This constructor path skips server()'s connect probe, so a fixed pause gives the server
        // time to listen.
        Thread.sleep(500);
        Socket socket = new Socket("127.0.0.1", port);
        socket.setSoTimeout(5000);
        byte[] head = new byte[WPCFPConstants.PK_HEAD_LENGTH];
        // The raw socket never logs in or sends anything, so any header read within the 5 s
        // timeout was sent by the server on its own initiative.
        new DataInputStream(socket.getInputStream()).readFully(head);
        // The int at byte offset 6 of the header must be the heartbeat command TOK_ACT.
        assertEquals(WPCFPConstants.TOK_ACT, ByteBuffer.wrap(head).getInt(6));
        socket.close();
        server.close();
    }

    @Test
    public void testServerMainListensOn5100AndDropsABadPacket() throws Exception {
        // main() is expected to return with the server still listening on the fixed port 5100. The
        // loop then retries the connection 50 times, 100 ms apart.
        WPCFPServer.main(new String[0]);
        Socket socket = null;
        for (int i = 0; socket == null && i < 50; i++) {
            try {
                socket = new Socket("127.0.0.1", 5100);
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
        assertNotNull("nothing listens on 5100", socket);
        socket.setSoTimeout(5000);
        byte[] badHead = new byte[WPCFPConstants.PK_HEAD_LENGTH];
        // A header of zeros except 0x7F in its first byte must make the server drop the
        // connection.
        badHead[0] = 0x7F;
        socket.getOutputStream().write(badHead);
        // -1 means the server closed the stream. A server that kept the connection open would make
        // read() time out after 5 s and the test would fail.
        assertEquals(-1, socket.getInputStream().read());
        socket.close();
    }
}
