/*
 * Manages one client connection to a CommServer over MINA. init wires a connector with a codec
 * filter, a passive keep-alive filter and a WPCFPClientSessionHandler, and connect opens a TCP
 * session and then logs in. connect blocks on LOGIN_LOCK while the handler, on an I/O thread,
 * reports the login result through onLogined or a closed session through onDisconnected, and both
 * wake the waiting thread and clear connecting. The volatile flags logined, connected and
 * connecting carry this state between the caller and the I/O threads. init must run before connect
 * or dispose, because both use the connector it creates.
 */
package com.selmelia.base.wpcf.core;

import com.selmelia.base.wpcf.WpcfClientHandler;
import com.selmelia.base.wpcf.entity.CommServer;
import com.selmelia.base.wpcf.entity.CommUser;
import com.selmelia.base.wpcf.exception.WFCFPException;
import com.selmelia.base.wpcf.filter.ProtocolFilter;
import com.selmelia.base.wpcf.listener.DisconnectedListener;
import com.selmelia.base.wpcf.message.ActiveMessage;
import com.selmelia.base.wpcf.message.ActiveRespMessage;
import com.selmelia.base.wpcf.message.CommonMessage;
import com.selmelia.base.wpcf.message.LoginMessage;
import com.selmelia.base.wpcf.session.ClientSessionManager;
import com.selmelia.base.wpcf.util.Tools;
import com.selmelia.base.wpcf.util.UUIDGenerator;

import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.mina.core.RuntimeIoException;
import org.apache.mina.core.future.CloseFuture;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.future.DefaultWriteFuture;
import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.keepalive.KeepAliveFilter;
import org.apache.mina.filter.keepalive.KeepAliveMessageFactory;
import org.apache.mina.filter.keepalive.KeepAliveRequestTimeoutHandler;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 客户端动作：login;handlerEvent(session:created,messageSent,messageReceived,sessionIdle,exception,sessionClosed)
 * 
 * 客户端提供功能类：connect;doLogin;sendMessage
 * 
 */
public class WPCFPClient {

    private final Logger logger = LoggerFactory.getLogger(getClass());

    private String clientName;
    private String password;

    private NioSocketConnector connector;

    private CommServer commServer;
    private ClientSessionManager clientManager;

    private WpcfClientHandler handler;

    private int processThreadCount;

    private volatile boolean logined = false;
    private volatile boolean connected = false;

    private volatile boolean connecting = false;

    /**
     * Monitor shared by doLogin, which waits on it, and by onLogined and onDisconnected, which
     * notify it.
     */
    private final Object LOGIN_LOCK = new Object();

    private IoSession session;

    private long lastTryConnectingTimeMillis;

    /**
     * Starts as password login; setToken switches to token login, and no method here switches
     * back.
     */
    private int loginType = WPCFPConstants.LOGIN_TYPE_BY_PASSPORD;
    private String token;
    private byte[] extendedInformation;

    private volatile DisconnectedListener disconnectedListener;

    /**
     * Set when the session handler receives a kick-out quit message, and cleared by every later
     * onLogined call.
     */
    private volatile boolean kickedOutByServer = false;

    private int heartBeatIntervalSeconds;

    public void setDisconnectedListener(DisconnectedListener disconnectedListener) {
        this.disconnectedListener = disconnectedListener;
    }

    public boolean isKickedOutByServer() {
        return kickedOutByServer;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public boolean isLogined() {
        return logined;
    }

    public IoSession getSession() {
        return session;
    }

    public void init(CommUser commUser, CommServer commServer,
            ClientSessionManager clientManager, WpcfClientHandler handler, int processThreadCount,
            int heartBeatIntervalSeconds) {
        this.commServer = commServer;
        this.clientName = commUser.getName();
        this.clientManager = clientManager;
        this.password = commUser.getPassword();
        this.handler = handler;
        this.processThreadCount = processThreadCount;
        this.heartBeatIntervalSeconds = heartBeatIntervalSeconds;

        // Uses two I/O processor threads. Filters run in the order added, so the codec turns bytes
        // into message objects before the keep-alive filter inspects them.
        connector = new NioSocketConnector(2);
        connector.setConnectTimeoutMillis(WPCFPConstants.CLIENT_CONNECT_TIMEOUT);
        connector.getSessionConfig().setTcpNoDelay(true);
        connector.getFilterChain().addLast("codec",
                new ProtocolFilter((byte) 0));

        WPCFPClientSessionHandler sessionHandler = new WPCFPClientSessionHandler(this,
                commServer.getName(), this.handler, this.processThreadCount);
        connector.setHandler(sessionHandler);

        // Only answers the server's ActiveMessage with an ActiveRespMessage carrying the same
        // sequence; because getRequest returns null, the client sends no heartbeat request of its
        // own.
        KeepAliveFilter keepAliveFilter = new KeepAliveFilter(new KeepAliveMessageFactory() {
            @Override
            public boolean isResponse(IoSession session, Object message) {
                return message instanceof ActiveRespMessage;
            }

            @Override
            public boolean isRequest(IoSession session, Object message) {
                return message instanceof ActiveMessage;
            }

            @Override
            public Object getResponse(IoSession session, Object request) {
                ActiveRespMessage arm = new ActiveRespMessage();
                arm.setSequence(((ActiveMessage) request).getSequence());
                return arm;
            }

            @Override
            public Object getRequest(IoSession session) {
                return null;
            }
        }, IdleStatus.BOTH_IDLE, new KeepAliveRequestTimeoutHandlerImpl());

        keepAliveFilter.setRequestInterval(heartBeatIntervalSeconds);
        // For example, an interval of 30 seconds gives a 40-second timeout.
        keepAliveFilter.setRequestTimeout(heartBeatIntervalSeconds + 10); // 比请求时间多10s
        connector.getFilterChain().addLast("keepAlive", keepAliveFilter);
    }

    /**
     * Synchronized so only one caller connects at a time. Returns true at once when already logged
     * in, and returns false when the thread is interrupted, the connect fails or the login is
     * rejected.
     */
    public synchronized boolean connect() throws WFCFPException {
        if (connector.isDisposing() || connector.isDisposed()) {
            throw new WFCFPException("SocketConnector has been disposed already!");
        }

        if (logined) {
            return true;
        }

        logger.info("Start connect to [" + commServer.getAddress() + ":" + commServer.getPort()
                + "] ...");

        connecting = true;
        ConnectFuture future = null;
        try {
            future = connector.connect(new InetSocketAddress(commServer.getAddress(), commServer.getPort()));
            logger.debug("client idle time:{}", connector.getSessionConfig().getBothIdleTime());
            future.await();
            // getSession rethrows a failed connect as RuntimeIoException; the catch below turns
            // that into a disconnect notification and a false result.
            session = future.getSession();
            connected = true;
        } catch (RuntimeIoException e) {
            logger.error(commServer.getName() + " Failed to connect.", e);
            connected = false;
            onDisconnected();
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the check below sees it and returns false.
            Thread.currentThread().interrupt();

            if (future != null) {
                future.cancel();
            }
        }

        if (Thread.currentThread().isInterrupted()) {
            connected = false;
            return false;
        }

        if (connected) {
            logger.info("Finish connect to [" + commServer.getAddress() + ":"
                    + commServer.getPort() + "]");

            logger.info("Start login ...");
            try {
                doLogin();
            } catch (WFCFPException e) {
                connected = false;
                // A failed or timed-out login closes the session at once without flushing, and
                // then rethrows to the caller.
                session.close(true);
                throw e;
            }
            logger.info("Finish login,result [" + logined + "]");
        }

        return logined;
    }

    /**
     * Checks for dead lock.
     */
    private void checkDeadLock() {
        // Throws if any frame on the current stack is WPCFPClient.onClientDisconnected, which
        // would mean connect is running on a thread that must not block.
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        for (StackTraceElement s : elements) {
            if (WPCFPClient.class.getName().equals(s.getClassName())
                    && s.getMethodName().equals("onClientDisconnected")) {
                IllegalStateException e = new IllegalStateException("t");
                e.getStackTrace();
                throw new IllegalStateException(
                        "DEAD LOCK: connect() was invoked from an I/O processor thread.  "
                                + "Please configure a proper thread model alternatively.");
            }
        }

    }

    private void doLogin() throws WFCFPException {
        LoginMessage loginMessage = new LoginMessage();
        String userName = String.valueOf(clientName);
        loginMessage.setUserName(userName);

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        // Builds a new SimpleDateFormat on each call, because that class is not safe to share
        // between threads; the result is local clock time to the second.
        String timestamp = dateFormat.format(new Date());
        loginMessage.setTimestamp(timestamp);

        loginMessage.setUserSigh(loginMessage.generateUserSign(password));
        loginMessage.setSequence(UUIDGenerator.generateBytes());
        loginMessage.setLoginType(loginType);
        loginMessage.setExtendedInformation(extendedInformation);
        loginMessage.setToken(token);

        // Waits at most CLIENT_CONNECT_TIMEOUT (5000 ms); the message is written while holding the
        // lock, so a quick response cannot notify before the wait starts.
        synchronized (LOGIN_LOCK) {
            session.write(loginMessage);
            try {
                // Waits once with no loop, so a timeout or any early wakeup leaves logined false
                // and raises the login-failed exception below.
                LOGIN_LOCK.wait(WPCFPConstants.CLIENT_CONNECT_TIMEOUT);
            } catch (InterruptedException e) {
                // An interrupt during the wait is reported as a connect timeout.
                throw new WFCFPException("Client connect timeout");
            }
        }

        if (!logined) {
            throw new WFCFPException("Login failed for user[" + clientName + "]");
        }
    }

    /**
     * Called by the session handler with the server's login result; it wakes doLogin only while a
     * connect is in progress.
     */
    public void onLogined(boolean logined) {
        this.logined = logined;
        this.kickedOutByServer = false;
        if (connecting) {
            synchronized (LOGIN_LOCK) {
                LOGIN_LOCK.notifyAll();
            }
            connecting = false;
        }
    }

    /**
     * Called by connect after a failed connect, and by the session handler once a session's close
     * completes. It clears login, wakes any waiting doLogin, drops this server from clientManager
     * and then tells the listener.
     */
    public void onDisconnected() {
        logined = false;

        if (connecting) {
            synchronized (LOGIN_LOCK) {
                LOGIN_LOCK.notifyAll();
            }

            connecting = false;
        }

        if (clientManager != null) {
            clientManager.removeClient(commServer.getName());
        }

        if (disconnectedListener != null) {
            disconnectedListener.onDisconnected();
        }
    }

    /**
     * Marks the client offline and asks MINA to close after queued writes flush; returns null when
     * no session was ever opened.
     */
    public CloseFuture close() {
        connecting = false;
        connected = false;
        logined = false;

        CloseFuture future = null;

        if (session != null) {
            logger.debug("close WpcfpClient");
            future = session.close(false);
        }

        return future;
    }

    public void dispose() {
        // Cleared first so the disconnect caused by the close below does not reach the listener.
        disconnectedListener = null;

        CloseFuture future = close();
        if (future != null) {
            future.awaitUninterruptibly();
        }

        // Once the connector is disposed, connect refuses to run and throws.
        connector.dispose();
    }

    public WriteFuture sendMessage(CommonMessage message) {
        // The limit is 30 * 1024 = 30720 bytes, so a 30720-byte body passes and a 30721-byte body
        // throws; a null body throws NullPointerException here.
        if (message.getBody().length > WPCFPConstants.MAX_PACKAGE_SIZE) {
            throw new RuntimeException("body length cannot exceed "
                    + WPCFPConstants.MAX_PACKAGE_SIZE);
        }
        WriteFuture future = null;
        if (session == null) {
            logger.error("Session is null ,message not sent ! messageId:{}",
                    Tools.toHexString(message.getSequence()));
            // With no session, the caller gets a future that has already failed with an
            // IllegalArgumentException, rather than an exception from this call.
            future = new DefaultWriteFuture(session);
            RuntimeException illegalArgumentException = new IllegalArgumentException(
                    "session is null");
            ((DefaultWriteFuture) future).setException(illegalArgumentException);
        } else {
            future = session.write(message);
        }

        return future;
    }

    public void kickedOutByServer() {
        this.kickedOutByServer = true;
    }

    private class KeepAliveRequestTimeoutHandlerImpl implements KeepAliveRequestTimeoutHandler {

        @Override
        public void keepAliveRequestTimedOut(KeepAliveFilter filter, IoSession session)
                throws Exception {
            logger.error("Heart Beat timeout!");
            // Closes at once and drops queued writes.
            session.close(true);
        }
    }

    public void setToken(String token) {
        this.token = token;
        this.loginType = WPCFPConstants.LOGIN_TYPE_BY_TOKEN;
    }

    public void setExtendedInformation(byte[] extendedInformation) {
        this.extendedInformation = extendedInformation;
    }

}
