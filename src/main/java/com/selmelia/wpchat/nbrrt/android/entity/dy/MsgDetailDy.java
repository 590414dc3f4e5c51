/*
 * A data holder for one Q&A chat message. It is built either empty and filled by setters, or all
 * at once by the 13-argument constructor, which sets every field except contentObj. contentObj is
 * never set by a constructor and must be attached afterwards with setContentObj. The flags isOut,
 * isReaded and isSent are plain booleans that default to false with the empty constructor.
 */
package com.selmelia.wpchat.nbrrt.android.entity.dy;

import java.util.Date;

/**
 * Row model for msg_detail_dy, one message of a Q&A session: the counterpart of MsgDetail with
 * the session id added. contentObj (a Bitmap or a voice file id) is not a column.
 */
public class MsgDetailDy {

    private String id;
    private String sessionId;
    private String accountId;
    private String fromAccountId;
    /**
     * A plain int code for the target kind; this class does not check its values.
     */
    private int toType;
    private String toId;
    private boolean isOut;
    /**
     * Decides how content should be read; this class does not check its value.
     */
    private int msgType;
    private String content;
    /**
     * A mutable java.util.Date. getReceiveTime returns the same object, so changing it changes
     * this message.
     */
    private Date receiveTime;
    private boolean isReaded;
    /**
     * False with the empty constructor, so a message built that way counts as not sent until
     * setSent(true) is called.
     */
    private boolean isSent;
    /**
     * 0 for a message built empty until the length is set.
     */
    private int voiceLength;
    /**
     * Typed as Object, so readers must check its class before casting, for example with instanceof
     * Bitmap.
     */
    private Object contentObj;

    public MsgDetailDy() {}

    /**
     * Argument order matters here: several neighbouring parameters share a type, such as accountId
     * and fromAccountId, or isReaded and isSent, so swapped arguments still compile.
     */
    public MsgDetailDy(String id, String sessionId, String accountId, String fromAccountId, int toType, String toId, boolean isOut,
            int msgType, String content, Date receiveTime, boolean isReaded, boolean isSent, int voiceLength) {
        this.id = id;
        this.sessionId = sessionId;
        this.accountId = accountId;
        this.fromAccountId = fromAccountId;
        this.toType = toType;
        this.toId = toId;
        this.isOut = isOut;
        this.msgType = msgType;
        this.content = content;
        this.receiveTime = receiveTime;
        this.isReaded = isReaded;
        this.isSent = isSent;
        this.voiceLength = voiceLength;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getFromAccountId() {
        return fromAccountId;
    }

    public void setFromAccountId(String fromAccountId) {
        this.fromAccountId = fromAccountId;
    }

    public int getToType() {
        return toType;
    }

    public void setToType(int toType) {
        this.toType = toType;
    }

    public String getToId() {
        return toId;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    public boolean isOut() {
        return isOut;
    }

    public void setOut(boolean isOut) {
        this.isOut = isOut;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getReceiveTime() {
        return receiveTime;
    }

    public void setReceiveTime(Date receiveTime) {
        this.receiveTime = receiveTime;
    }

    public boolean isReaded() {
        return isReaded;
    }

    public void setReaded(boolean isReaded) {
        this.isReaded = isReaded;
    }

    public boolean isSent() {
        return isSent;
    }

    public void setSent(boolean isSent) {
        this.isSent = isSent;
    }

    public int getVoiceLength() {
        return voiceLength;
    }

    public void setVoiceLength(int voiceLength) {
        this.voiceLength = voiceLength;
    }

    public Object getContentObj() {
        return contentObj;
    }

    public void setContentObj(Object contentObj) {
        this.contentObj = contentObj;
    }
}
