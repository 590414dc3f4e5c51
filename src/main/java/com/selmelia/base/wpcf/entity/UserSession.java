/*
 * Holds one connected user's record: the network session, its uuid and user name, counts of
 * messages sent and received, the login time and the moment it was marked removed. The counters
 * and the removal time are written by one thread and read by others, so they are atomic or
 * volatile.
 */
package com.selmelia.base.wpcf.entity;

import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.mina.core.session.IoSession;

public class UserSession {
    private volatile long removedTimeMillis;

    public long getRemovedTimeMillis() {
        return removedTimeMillis;
    }

    /**
     * Stamps the current time; the cleanup thread measures how long a record has been removed from
     * this value, so it is set before the record is queued.
     */
    public void setRemovedTimeMillis() {
        this.removedTimeMillis = System.currentTimeMillis();
    }

    private final AtomicInteger sendCount = new AtomicInteger(0);
    private final AtomicInteger receiveCount = new AtomicInteger(0);

    public int getSendCount() {
        return sendCount.get();
    }

    public void addSendCount(int sendCount) {
        this.sendCount.addAndGet(sendCount);
    }

    public int getReceiveCount() {
        return receiveCount.get();
    }

    public void addReceiveCount(int receiveCount) {
        this.receiveCount.addAndGet(receiveCount);
    }

    private final Date loginDate = new Date();
    private String userName; // 唯一的，用于标识用户
    private String uuid; // 用户所在服务器上的唯一标识
    private IoSession session;

    public Date getLoginDate() {
        // Returns a copy so callers cannot change the stored login time.
        return new Date(loginDate.getTime());
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public IoSession getSession() {
        return session;
    }

    public void setSession(IoSession session) {
        this.session = session;
    }

    /**
     * Builds a new record from the source's session and uuid only; user name, counters, login date
     * and removal time start fresh.
     */
    public UserSession copy(UserSession source) {
        UserSession userSession = new UserSession();
        userSession.setSession(source.getSession());
        userSession.setUuid(source.getUuid());
        return userSession;
    }
}
