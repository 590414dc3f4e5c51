/*
 * Runs a TCP server on Apache MINA as its own thread. The constructor only stores settings and
 * creates the acceptor. run() reads the singleton config, builds the filter chain (optional
 * executor, optional logging, protocol codec, keep-alive), installs the session handler and binds
 * the port. sendMessage finds a user's session in the ServerSessionManager, which the session
 * handler also receives, and writes the message to it. close() releases the acceptor, plus the
 * pool and session handler if run() created them.
 */
package com.selmelia.base.wpcf.core;

import com.selmelia.base.wpcf.WpcfServerHandler;
import com.selmelia.base.wpcf.config.WPCFPConfig;
import com.selmelia.base.wpcf.filter.ProtocolFilter;
import com.selmelia.base.wpcf.message.ActiveMessage;
import com.selmelia.base.wpcf.message.ActiveRespMessage;
import com.selmelia.base.wpcf.message.CommonMessage;
import com.selmelia.base.wpcf.session.ServerSessionManager;
import com.selmelia.base.wpcf.util.Tools;
import com.selmelia.base.wpcf.util.UUIDGenerator;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.future.DefaultWriteFuture;
import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.executor.ExecutorFilter;
import org.apache.mina.filter.keepalive.KeepAliveFilter;
import org.apache.mina.filter.keepalive.KeepAliveMessageFactory;
import org.apache.mina.filter.keepalive.KeepAliveRequestTimeoutHandler;
import org.apache.mina.filter.logging.LoggingFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 基于WPCFP通讯协议的服务器<br>
 */
public class WPCFPServer extends Thread{
    /**
     * Assigned only in run(), so it stays null until the thread has started.
     */
    private WPCFPConfig config;

    private final Logger logger = LoggerFactory.getLogger(getClass());
    //默认监听5100端口
    private int serverPort = 5100;

    /**
     * responseExecutor(用于处理各IO事件)的现成池线程数<br>
     * 为0时不添加该线程池
     */
    public int serverThreadCount = 0;

    /**
     * 实现业务逻辑的线程池线程数
     */
    private int processThreadCount = 200;

    private final String serverName;

    private final ServerSessionManager sessionManager;

    private final WpcfServerHandler handler;

    private final int heartBeatIntervalSeconds;

    private final boolean isKickNewUserWithSameName;
    static {
        // IoBuffer.setUseDirectBuffer is a static, process-wide setting, so every IoBuffer
        // allocated in this JVM uses heap buffers, not only this server's buffers.
        IoBuffer.setUseDirectBuffer(false);
    }
    private final NioSocketAcceptor acceptor;

    /**
     * Volatile because run() assigns it on the server thread and close() may read it from another
     * thread; it stays null when serverThreadCount is 0.
     */
    private volatile ExecutorService ioThreadPool;

    private volatile WPCFPServerSessionHandler sessionHandler;

    /**
     * WPCFPServer
     * @param serverName 服务名称
     * @param serverPort 服务器监听的端口
     * @param handler 事件处理handler
     * @param serverThreadCount responseExecutor(用于处理各IO事件)的现成池线程数<br>
     * @param processThreadCount 实现业务逻辑的线程池线程数
     * @param heartBeatIntervalSeconds 心跳间隔秒数
     * @param isKickNewUserWithSameName 当同一用户(同名)从不同地方登录后，先登录的用户是否被踢出
     */
    public WPCFPServer(String serverName, int serverPort, WpcfServerHandler handler, int serverThreadCount, int processThreadCount, int heartBeatIntervalSeconds, boolean isKickNewUserWithSameName){
        this.serverName = serverName;
        this.serverThreadCount = serverThreadCount;
        this.processThreadCount = processThreadCount;
        this.sessionManager = new ServerSessionManager();
        this.handler = handler;
        this.serverPort = serverPort;
        this.heartBeatIntervalSeconds = heartBeatIntervalSeconds;
        this.isKickNewUserWithSameName = isKickNewUserWithSameName;
        // The acceptor gets one I/O processor more than the CPU count. On a 4-core machine that
        // gives 5 processors.
        acceptor = new NioSocketAcceptor(Runtime.getRuntime().availableProcessors() + 1);
    }

    /**
     * 
     * @param serverName 服务名称
     * @param serverPort 服务器监听的端口
     * @param handler 事件处理handler
     * @param serverThreadCount responseExecutor(用于处理各IO事件)的现成池线程数<br>
     * @param processThreadCount 实现业务逻辑的线程池线程数
     */
    public WPCFPServer(String serverName, int serverPort, WpcfServerHandler handler, int serverThreadCount, int processThreadCount){
        // Defaults to a 30-second heartbeat and does not kick the earlier login of a duplicate
        // user.
        this(serverName, serverPort, handler, serverThreadCount, processThreadCount, 30, false);
    }

    public int getServerPort() {
        return serverPort;
    }

    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    }

    /**
     * Works even if run() never ran, because the pool and session handler are null-checked before
     * use.
     */
    public void close() {
        acceptor.unbind();
        acceptor.dispose();
        if (ioThreadPool != null) {
            ioThreadPool.shutdown();
        }
        if (sessionHandler != null) {
            sessionHandler.close();
        }
    }

    @Override
    public void run() {
        config = WPCFPConfig.getInstance();
        // Added first, so every later filter in the chain runs on the pool threads instead of the
        // I/O processor threads, including the codec and keep-alive.
        if(serverThreadCount > 0){
            ioThreadPool = Executors.newFixedThreadPool(this.serverThreadCount);
            acceptor.getFilterChain().addLast("exector",new ExecutorFilter(ioThreadPool));
        }

        if (config.isEnableLoggingFilter()) {
            acceptor.getFilterChain().addLast("logger", new LoggingFilter());
        }

        // The codec sits before keep-alive so the keep-alive filter receives decoded ActiveMessage
        // and ActiveRespMessage objects rather than raw buffers.
        acceptor.getFilterChain().addLast("codec", new ProtocolFilter((byte) 0));

        // 通用的KeepAlive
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
                // Returning null means the filter sends no automatic reply to an incoming
                // ActiveMessage.
                return null;
            }

            @Override
            public Object getRequest(IoSession session) {
                ActiveMessage am = new ActiveMessage();
                // Each heartbeat request carries a fresh generated sequence.
                am.setSequence(UUIDGenerator.generateBytes());
                return am;
            }
        }, IdleStatus.BOTH_IDLE, new KeepAliveRequestTimeoutHandlerImpl());
        // With the default 30 seconds, a session idle in both directions for 30 seconds is sent an
        // ActiveMessage. If no ActiveRespMessage arrives within 40 seconds, the timeout handler
        // closes the session.
        keepAliveFilter.setRequestInterval(this.heartBeatIntervalSeconds);
        keepAliveFilter.setRequestTimeout(this.heartBeatIntervalSeconds + 10);
        acceptor.getFilterChain().addLast("keepAlive", keepAliveFilter);

        sessionHandler = new WPCFPServerSessionHandler(serverName, handler, processThreadCount, sessionManager, isKickNewUserWithSameName);
        acceptor.setHandler(sessionHandler);

        int receiveBufferSize = config.getReceiveBufferSize();
        // A value of zero or less leaves the socket's default buffer size unchanged; the same rule
        // applies to the send buffer below.
        if (receiveBufferSize > 0) {
            acceptor.getSessionConfig().setReceiveBufferSize(receiveBufferSize);
        }
        int sendBufferSize = config.getSendBufferSize();
        if (sendBufferSize > 0) {
            acceptor.getSessionConfig().setSendBufferSize(sendBufferSize);
        }
        acceptor.getSessionConfig().setTcpNoDelay(config.isTcpNoDelay());
        acceptor.setReuseAddress(config.isReuseAddress());
        acceptor.setBacklog(config.getBacklog());

        try {
            // Binds the wildcard address on serverPort as it stands at this moment, so
            // setServerPort only takes effect if called before start().
            acceptor.bind(new InetSocketAddress(serverPort));
            logger.info("[" + serverName + "] -> Listening on port " + this.serverPort);
            System.out.println("[" + serverName + "] -> Listening on port " + this.serverPort);
        } catch (IOException e) {
            logger.error("TOCServer bind failed!!!", e);
            System.out.println("TOCServer bind failed!!! Please restart : " + e.getMessage());
            // Rethrowing ends the server thread with the bind error instead of leaving it alive
            // but not listening.
            throw new RuntimeException("bind failed on port " + serverPort, e);
        }
    }

    private class KeepAliveRequestTimeoutHandlerImpl implements KeepAliveRequestTimeoutHandler {
        @Override
        public void keepAliveRequestTimedOut(KeepAliveFilter filter,IoSession session) throws Exception {
            logger.error("Heart Beat timeout!");
            // The true argument closes the session immediately, without waiting for queued writes
            // to flush.
            session.close(true);
        }

    }

    /**
     * 向指定用户发送消息，用户不在线时返回带异常的WriteFuture
     * 
     * @param toClientUser 接收消息的用户名
     * @param message 要发送的消息
     */
    public WriteFuture sendMessage(String toClientUser, CommonMessage message){
        // The size check runs before the session lookup, so a body over 30 × 1024 = 30720 bytes
        // throws even when the user is offline.
        if(message.getBody().length > 30 * 1024){
            throw new RuntimeException("body length cannot exceed 30720");
        }

        IoSession session = sessionManager.getSessionByUserName(toClientUser);

        WriteFuture future = null;

        if(null == session){
            logger.error("Session is null ,message not sent ! toClientUser:{},messageId:{}",toClientUser,Tools.toHexString(message.getSequence()));
            // An offline user does not produce a null return. The caller gets a future already
            // failed with IllegalArgumentException and can treat it like any failed write.
            future = new DefaultWriteFuture(session);
            IllegalArgumentException illegalArgumentException = new IllegalArgumentException("session is null");
            future.setException(illegalArgumentException);
        }else{
            future = session.write(message);
        }

        return future;
    }

    public static void main(String[] args) {
        // start() calls run() on a new thread, which builds the chain and binds port 5100.
        new WPCFPServer("test",5100,null,0, 20).start();
    }



}
