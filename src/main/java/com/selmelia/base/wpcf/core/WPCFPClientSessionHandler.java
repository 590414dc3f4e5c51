/*
 * Receives MINA session events for one WPCFPClient and routes the decoded messages. Data messages
 * go to a fixed thread pool that calls the user's WpcfClientHandler, login replies go to the
 * client's onLogined, and server quit requests are acknowledged at once. When the session closes,
 * the handler shuts the pool down and calls the client's onDisconnected once the close future
 * completes. Idle sessions and I/O exceptions both end in a session close.
 */
package com.selmelia.base.wpcf.core;

import com.selmelia.base.wpcf.WpcfClientHandler;
import com.selmelia.base.wpcf.message.ActiveRespMessage;
import com.selmelia.base.wpcf.message.CommonMessage;
import com.selmelia.base.wpcf.message.LoginRespMessage;
import com.selmelia.base.wpcf.message.QuitMessage;
import com.selmelia.base.wpcf.message.QuitRespMessage;
import com.selmelia.base.wpcf.util.Tools;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.mina.core.future.CloseFuture;
import org.apache.mina.core.future.IoFuture;
import org.apache.mina.core.future.IoFutureListener;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.transport.socket.SocketSessionConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WPCFPClientSessionHandler extends IoHandlerAdapter {

    private final Logger logger = LoggerFactory.getLogger(getClass());
    private Logger loggerDetail = LoggerFactory.getLogger("loggerDetail");

    /**
     * Records only the last login reply seen by this handler; the client keeps its own flag.
     */
    private boolean logined;

    private final String serverName;
    private final WPCFPClient client;
    WpcfClientHandler handler;

    private final ExecutorService taskExecutorForProcess;

    public WPCFPClientSessionHandler(WPCFPClient client, String serverName, WpcfClientHandler handler, int threadCount) {
        this.logined = false;

        this.serverName = serverName;
        this.client = client;
        this.handler = handler;

        // The pool is sized by the caller and is shut down when the session closes.
        this.taskExecutorForProcess = Executors.newFixedThreadPool(threadCount);
    }

    public boolean isLogined() {
        return logined;
    }

    @Override
    public void sessionCreated(IoSession session) throws Exception {
        super.sessionCreated(session);

        SocketSessionConfig config = (SocketSessionConfig) session.getConfig();
    }

    @Override
    public void messageSent(IoSession session, Object message) throws Exception {
        super.messageSent(session, message);

        if (loggerDetail.isDebugEnabled()) {
            loggerDetail.debug(message.toString());
        }

        if (message instanceof QuitRespMessage) {
            if (logger.isDebugEnabled()) {
                logger.debug("QuitRespMessage sent");
            }
        }
    }

    @Override
    public void messageReceived(IoSession session, Object message) {
        if (loggerDetail.isDebugEnabled()) {
            loggerDetail.debug(message.toString());
        }

        // Heartbeat replies are consumed here and passed nowhere else.
        if (message instanceof ActiveRespMessage) {
            ActiveRespMessage activeRespMessage = (ActiveRespMessage) message;
        }
        // 收发消息
        else if (message instanceof CommonMessage) {
            CommonMessage rm = (CommonMessage) message;
            // With more than one pool thread, tasks run in parallel, so messages from one session
            // can reach the handler out of order.
            taskExecutorForProcess.submit(new CommonProcessTask(session, rm));
        }
        // 登陆处理
        else if (message instanceof LoginRespMessage) {
            LoginRespMessage sm = (LoginRespMessage) message;
            // Only status 0 counts as success. Any other code, such as 1 for a bad user or
            // password, reports failure and then closes the session after pending writes flush.
            if (sm.getStatus() == WPCFPConstants.TOK_LOGIN_RESP_STATUS_SUCCEED) {
                logined = true;
                // Wakes the connect call waiting in doLogin.
                client.onLogined(true);
            } else {
                logined = false;
                client.onLogined(false);
                session.close(false);
            }
        }
        // 退出处理
        else if (message instanceof QuitMessage) {
            QuitMessage sm = (QuitMessage) message;
            // A kick-out flags the client and runs the user callback on a new thread, so the
            // callback cannot block this I/O thread.
            if (WPCFPConstants.TOK_QUIT_STATUS_KICKOUT == sm.getReason()) {
                logger.error("[" + serverName + "]Kicked out by server");
                client.kickedOutByServer();
                new Thread() {
                    public void run() {
                        handler.kickedOutByServer();
                    };
                }.start();

            }
            logger.info("Received quitMessage.");
            QuitRespMessage qrm = new QuitRespMessage();
            qrm.setSequence(sm.getSequence());
            // Every quit message, whether a kick-out or not, is acknowledged with the same
            // sequence.
            session.write(qrm);
        }
    }

    /**
     * Called when a session needs to be disconnected because the session has been idled for a certain period of time. (Both read and write)
     */
    @Override
    public void sessionIdle(IoSession session, IdleStatus status) {
        logger.info("[" + serverName + "]Disconnecting the idle.");
        // close(false) lets pending writes flush before the session closes.
        session.close(false);

    }

    /**
     * This method is called when an exception occurred caused by I/O processing. If there's no user-aware business logic or if it's clear that the underlying connection won't be usable anymore, the implementation should close the session immediately.
     */
    @Override
    public void exceptionCaught(IoSession session, Throwable cause) {
        logger.error("[" + serverName + "]ClientSessionHandler exceptionCaught:", cause);
        // close(true) drops pending writes.
        session.close(true);
    }

    @Override
    public void sessionClosed(IoSession session) throws Exception {
        logger.debug("sessionClosed");
        // Lets tasks already submitted finish, but accepts no new ones.
        taskExecutorForProcess.shutdown();
        CloseFuture closeFuture = session.getCloseFuture();
        // The listener runs when the close future completes, or immediately if it already has, so
        // onDisconnected always follows the close.
        closeFuture.addListener(new IoFutureListener<IoFuture>() {
            @Override
            public void operationComplete(IoFuture future) {
                client.onDisconnected();
            }
        });

        super.sessionClosed(session);
    }

    class CommonProcessTask implements Runnable {
        private final IoSession session;
        private final CommonMessage rm;

        public CommonProcessTask(IoSession session, CommonMessage rm) {
            this.session = session;
            this.rm = rm;
        }

        @Override
        public void run() {
            try {
                // Negative commands have the top bit set, the same pattern as the TOK_*_RESP
                // codes, and are delivered as replies to earlier requests; all other commands are
                // delivered as new messages. In both cases the sequence bytes are passed as a hex
                // string.
                if (rm.getCommand() < 0) {
                    // 异步调用返回结果
                    handler
                            .messageResponsed(serverName, Tools.toHexString(rm.getSequence()), rm
                                    .getCommand(), rm.getBody());
                } else {
                    // 正常接收消息
                    handler.receivedMessage(session, serverName, Tools.toHexString(rm.getSequence()), rm.getCommand(), rm.getBody());
                }
            } catch (Throwable e) {
                // Logged here because an exception inside a submitted task would otherwise stay in
                // the Future that submit returns, which nothing reads.
                logger.error(e.getMessage(), e);
            }
        }
    }
}
