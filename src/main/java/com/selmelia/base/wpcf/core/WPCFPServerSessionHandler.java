/*
 * Handles MINA session events for the WPCFP server. It registers each connection in the shared
 * ServerSessionManager, authenticates LoginMessages by password signature or by token, and passes
 * CommonMessages to the WpcfServerHandler on its own fixed thread pool. A session counts as logged
 * in once its SESSION_KEY_USER_NAME attribute holds a CommUser and the manager has been updated
 * with it. Sessions that must end after a reply (failed login, quit) are closed from messageSent,
 * once that reply has gone out. The SESSION_CLOSING attribute marks sessions ended by the
 * same-name rule, so closing them does not call the handler's onUserSessionClosed.
 */
package com.selmelia.base.wpcf.core;

import com.selmelia.base.wpcf.WpcfServerHandler;
import com.selmelia.base.wpcf.config.WPCFPConfig;
import com.selmelia.base.wpcf.entity.CommUser;
import com.selmelia.base.wpcf.message.CommonMessage;
import com.selmelia.base.wpcf.message.LoginMessage;
import com.selmelia.base.wpcf.message.LoginRespMessage;
import com.selmelia.base.wpcf.message.QuitMessage;
import com.selmelia.base.wpcf.message.QuitRespMessage;
import com.selmelia.base.wpcf.session.ServerSessionManager;
import com.selmelia.base.wpcf.util.DateUtils;
import com.selmelia.base.wpcf.util.Tools;
import com.selmelia.base.wpcf.util.UUIDGenerator;
import com.selmelia.base.wpcf.util.UUIDUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.transport.socket.SocketSessionConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 基于WPCFP通讯协议的服务器Session处理器
 */
public class WPCFPServerSessionHandler extends IoHandlerAdapter {
    /**
     * session关闭时的标识
     */
    private static final String SESSION_CLOSING = "session.closing";

    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Separate logger named loggerDetail; every sent and received message is dumped to it at debug
     * level.
     */
    private Logger loggerDetail = null;

    private boolean isKickNewUserWithSameName = true;

    private final String serverName;

    /** 用于处理实际要执行的事务的线程池*/
    private final ExecutorService taskExecutorForProcess;

    private final ServerSessionManager sessionManager;

    private final WpcfServerHandler handler;

    /**
     * Read from WPCFPConfig; a negative value leaves the socket's default linger untouched.
     */
    private int soLinger;

    public WPCFPServerSessionHandler(String serverName, WpcfServerHandler handler, int threadCount, ServerSessionManager sessionManager, boolean isKickNewUserWithSameName) {
        loggerDetail = LoggerFactory.getLogger("loggerDetail");

        // The process pool created below has threadCount threads; Executors.newFixedThreadPool
        // throws IllegalArgumentException for zero or less, so the server's processThreadCount
        // must be positive.
        this.serverName = serverName;
        /** 用于处理实际要执行的事务的线程池*/
        taskExecutorForProcess = Executors.newFixedThreadPool(threadCount);
        
        this.sessionManager = sessionManager;
        this.handler = handler;
        this.isKickNewUserWithSameName = isKickNewUserWithSameName;
        
        this.soLinger = WPCFPConfig.getInstance().getSoLinger();
    }

    /**
     * 关闭事务线程池
     */
    public void close() {
        // Message tasks already queued still run; new submissions are rejected afterwards.
        taskExecutorForProcess.shutdown();
    }

    @Override
    public void sessionCreated(IoSession session) throws Exception {
        super.sessionCreated(session);
        SocketSessionConfig cfg = (SocketSessionConfig) session.getConfig();
        // Zero is applied as well as positive values; only negatives are skipped.
        if (this.soLinger >= 0) {
            cfg.setSoLinger(this.soLinger);
        }
    }

    /**
     * <pre>
     * 处理session开始事件
     *  	 设置默认属性
     * </pre>
     * 
     * @param session
     */
    @Override
    public void sessionOpened(IoSession session) {
        session.setAttribute(WPCFPConstants.SESSION_KEY_USER_NAME, null);
        // Every connection is registered under a fresh id before login; the user is bound to it
        // later through modifySession.
        sessionManager.addSession(UUIDUtils.createId(), session);
    }

    /* (non-Javadoc)
     * 
     * @see
     * org.apache.mina.core.service.IoHandlerAdapter#messageSent(org.apache.mina
     * .core.session.IoSession, java.lang.Object) */
    @Override
    public void messageSent(IoSession session, Object message) throws Exception {
        super.messageSent(session, message);
        if(loggerDetail.isDebugEnabled()){
            loggerDetail.debug(message.toString());
        }
        // Closing here in messageSent, rather than right after write, makes sure the failed-login
        // or quit reply has been written before the connection drops.
        if (message instanceof LoginRespMessage) {
            LoginRespMessage sm = (LoginRespMessage) message;
            if (sm.getStatus() != WPCFPConstants.TOK_LOGIN_RESP_STATUS_SUCCEED) {
                session.close(true);
            }
        } else if (message instanceof QuitRespMessage) {
            session.close(true);
        }
    }

    /**
     * 处理消息接收事件
     */
    @Override
    public void messageReceived(final IoSession session, Object message) {
        if(loggerDetail.isDebugEnabled()){
            loggerDetail.debug(message.toString());
        }
        if (message instanceof CommonMessage) {
            final CommonMessage rm = (CommonMessage) message;
            final CommUser commUser = (CommUser) session.getAttribute(WPCFPConstants.SESSION_KEY_USER_NAME);

            // The CommUser comes from the attribute set at login; the manager is told of the
            // message, then the message goes to the process pool so the business handler does not
            // run on the IO thread.
            sessionManager.processCommonMessageSent(commUser.getName());

            //通过现程池中方式处理消息
            taskExecutorForProcess.submit(new CommonProcessTask(session, commUser, rm));

        } else if (message instanceof LoginMessage) {

            LoginMessage rm = (LoginMessage) message;
            String userName = rm.getUserName();

            LoginRespMessage loginResp = new LoginRespMessage();
            loginResp.setSequence(rm.getSequence());

            CommUser commUser = new CommUser();
            commUser.setName(userName);

            // Password login: the handler supplies the stored password, the message derives a
            // signature from it, and that must equal the signature the client sent; only then is
            // the timestamp checked, and only then the same-name rule applied.
            if(WPCFPConstants.LOGIN_TYPE_BY_PASSPORD == rm.getLoginType()){
                // 提供用户名、密码和时间戳，然后服务器再加密，进行验证
                String password = handler.getUserPassword(userName, rm.getExtendedInformation());
                commUser.setPassword(password);

                byte[] tempUserSign = rm.generateUserSign(password);

                // Cleared before any check, so a failed password re-login on an already logged-in
                // session leaves it not logged in.
                session.setAttribute(WPCFPConstants.SESSION_KEY_USER_NAME, null); // 设置为未登录
                if (tempUserSign == null) {
                    // 密码不对
                    loginResp.setStatus(WPCFPConstants.TOK_LOGIN_RESP_STATUS_FAIL_USER_PWD_INVALID);
                } else if (Arrays.equals(tempUserSign, rm.getUserSigh())) {
                    // 签名验证通过
                    if(!validateTimestamp(userName, rm.getTimestamp())){
                        // 时间戳过期
                        loginResp.setStatus(WPCFPConstants.TOK_LOGIN_RESP_STATUS_FAIL_TIME_INVALID);
                    }else{
                        processSameUserLogined(session, userName, loginResp, commUser);
                    }
                } else {
                    // 密码不对
                    loginResp.setStatus(WPCFPConstants.TOK_LOGIN_RESP_STATUS_FAIL_USER_PWD_INVALID);
                }
            }else if(WPCFPConstants.LOGIN_TYPE_BY_TOKEN == rm.getLoginType()){
                // 通过令牌和扩展信息进行验证
                boolean verifyResult = handler.verifyToken(userName, rm.getToken(), rm.getExtendedInformation());
                // Token login skips the timestamp check; the handler alone decides whether the
                // token is valid.
                if(verifyResult){
                    processSameUserLogined(session, userName, loginResp, commUser);
                }else{
                    loginResp.setStatus(WPCFPConstants.TOK_LOGIN_RESP_STATUS_FAIL_TOKEN_ERROR);
                }
            }
            //处理完成后，发送LoginRespMessage消息
            session.write(loginResp);
        } else if (message instanceof QuitRespMessage) {
            if (logger.isDebugEnabled()) {
                logger.debug("messageReceived QuitRespMessage");
            }
            // A client acknowledging a QuitMessage, such as the kick-out sent in
            // processSameUserLogined, ends its session here.
            session.close(true);
        }
    }

    /**
     * Applies the same-name rule once credentials pass and sets loginResp's status. Example with
     * isKickNewUserWithSameName false: user a is online on S1 and logs in on S2; S1 is sent a
     * QuitMessage with TOK_QUIT_STATUS_KICKOUT and marked SESSION_CLOSING, and S2 becomes a's
     * session. With the flag true, S2 instead gets FAIL_SAME_USER_LOGINED, is marked closing, and
     * messageSent closes it after the reply.
     */
    private void processSameUserLogined(IoSession session, String userName, LoginRespMessage loginResp, CommUser commUser){
        if(!isKickNewUserWithSameName){
            IoSession sessionBefore = sessionManager.getSessionByUserName(userName);
            if (sessionBefore != null) {
                QuitMessage qm = new QuitMessage();
                qm.setReason(WPCFPConstants.TOK_QUIT_STATUS_KICKOUT);
                qm.setSequence(UUIDGenerator.generateBytes());
                sessionBefore.write(qm);
                String warningMessage = "同名老用户：[" + userName + "]，IP：[" + session.getRemoteAddress() + "]，已经登录，被踢出！";
                logger.warn(warningMessage);
                // The old session is not closed here; it ends when its client answers with
                // QuitRespMessage, and this flag then suppresses onUserSessionClosed for it.
                sessionBefore.setAttribute(SESSION_CLOSING, true);
            }
            loginResp.setStatus(WPCFPConstants.TOK_LOGIN_RESP_STATUS_SUCCEED); // 登陆成功
            session.setAttribute(WPCFPConstants.SESSION_KEY_USER_NAME, commUser); // 设置为已登录
            // Both the attribute and the manager are updated: messageReceived reads the attribute,
            // while sendMessage finds users through the manager.
            sessionManager.modifySession(session, commUser);
        }else{
            Boolean isUserAlreadyLogin = sessionManager.isUserAlreadyLogin(userName);
            if(isUserAlreadyLogin){
                // 不允许重复登陆
                loginResp.setStatus(WPCFPConstants.TOK_LOGIN_RESP_STATUS_FAIL_SAME_USER_LOGINED);
                String warningMessage = "同名新用户：[" + userName + "]，IP：[" + session.getRemoteAddress() + "]，已经登录，被踢出！";
                logger.warn(warningMessage);
                session.setAttribute(SESSION_CLOSING, true);
            }else{
                loginResp.setStatus(WPCFPConstants.TOK_LOGIN_RESP_STATUS_SUCCEED); // 登陆成功
                session.setAttribute(WPCFPConstants.SESSION_KEY_USER_NAME, commUser); // 设置为已登录
                sessionManager.modifySession(session, commUser);
            }
        }
    }

    /* (non-Javadoc)
     * 
     * @see
     * org.apache.mina.core.service.IoHandlerAdapter#sessionIdle(org.apache.mina
     * .core.session.IoSession, org.apache.mina.core.session.IdleStatus) */
    @Override
    public void sessionIdle(IoSession session, IdleStatus status) {
        logger.info("[" + serverName + "]Disconnecting the idle.");
        // Any idle event that reaches the handler drops the connection at once.
        session.close(true);
    }

    /* (non-Javadoc)
     * 
     * @see
     * org.apache.mina.core.service.IoHandlerAdapter#exceptionCaught(org.apache
     * .mina.core.session.IoSession, java.lang.Throwable) */
    @Override
    public void exceptionCaught(IoSession session, Throwable cause) {
        logger.error("[" + serverName + "]ServerSessionHandler exceptionCaught:", cause);
        // Any exception from the chain or the handler closes the session immediately.
        session.close(true);
    }

    /* (non-Javadoc)
     * 
     * @see
     * org.apache.mina.core.service.IoHandlerAdapter#sessionClosed(org.apache
     * .mina.core.session.IoSession) */
    @Override
    public void sessionClosed(IoSession session) throws Exception {
        CommUser u = (CommUser) session.getAttribute(WPCFPConstants.SESSION_KEY_USER_NAME);
        // Defaults to false when never set, so only sessions marked by the same-name rule skip the
        // callback.
        boolean sessionClosing = (Boolean) session.getAttribute(SESSION_CLOSING, false);
        // Removed before the callback, so the user no longer resolves to this session.
        sessionManager.removeSession(session);
        if (sessionClosing) {
            logger.warn("sessionClosed is not trigged handler.onUserSessionClosed()");
        } else {
            final String username = (u == null) ? "" : u.getName();
            // The callback runs on a new thread so it cannot block the IO thread; a session that
            // never logged in reports an empty name.
            new Thread() {
                @Override
                public void run() {
                    handler.onUserSessionClosed(username);
                }
            }.start();
        }
        if (u != null) {
            logger.info("user[{}]'s session is closed", u.getName());
        }
        super.sessionClosed(session);
    }

    /**
     * 验证登陆时输入的时间戳是否过期
     * 客户端发来的时间戳 与 服务器时间 最多相差8小时，否则密码过期
     * 
     * @param userName
     * @param timestamp
     * @return true无过期，false过期
     */
    private boolean validateTimestamp(String userName, String timestamp) {
        boolean valid = false;
        // A new formatter is built per call because SimpleDateFormat is not thread-safe and this
        // runs on IO threads.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        try {
            Date timestampDate = dateFormat.parse(timestamp);
            int length = DateUtils.compareHourAndMinute(timestampDate, new Date());
            // A difference beyond 8 * 60 = 480 in either direction fails, which the Javadoc reads
            // as minutes, or eight hours; an unparsable timestamp also leaves valid false.
            if (Math.abs(length) > 8 * 60) {
                valid = false;
            } else {
                valid = true;
            }
        } catch (ParseException e) {
            logger.error("validateTimestamp error:", e);
        }
        return valid;
    }

    public static void main(String[] args) {
        // Sorts 1, 2, 6, 3, 0 ascending and prints [0, 1, 2, 3, 6]; it touches none of the
        // handler's state.
        List<Integer> list = new ArrayList<Integer>();
        list.add(1);
        list.add(2);
        list.add(6);
        list.add(3);
        list.add(0);
        Collections.sort(list, new Comparator<Integer>() {
            @Override
            public int compare(Integer o1, Integer o2) {
                return o1-o2;
            }
        });
        System.out.println(list);
    }
    
    /**
     * Runs one CommonMessage on taskExecutorForProcess, keeping the session and the CommUser
     * captured when the message arrived.
     */
    class CommonProcessTask implements Runnable {
        private final IoSession session;
        private final CommonMessage rm;
        private final CommUser commUser;

        public CommonProcessTask(IoSession session, CommUser commUser, CommonMessage rm) {
            this.session = session;
            this.rm = rm;
            this.commUser = commUser;
        }

        @Override
        public void run() {
            try {
                // A negative command marks a reply to a message the server sent, so it goes to
                // messageResponsed without the session; all others go to receivedMessage, which
                // also gets the session so it can answer. Both receive the sequence as a hex
                // string.
                if (rm.getCommand() < 0) {
                    // 命令字为负值的为应答消息
                    handler.messageResponsed(commUser.getName(), Tools.toHexString(rm.getSequence()), rm.getCommand(), rm.getBody());

                } else {
                    // 正常的消息
                    handler.receivedMessage(session, commUser.getName(), Tools.toHexString(rm.getSequence()), rm.getCommand(), rm.getBody());
                }
            } catch (Throwable e) {
                // submit() would hold an uncaught exception in a Future that nobody reads, so this
                // catch is the only place task failures get logged.
                logger.error(e.getMessage(), e);
            }
        }
    }

}
