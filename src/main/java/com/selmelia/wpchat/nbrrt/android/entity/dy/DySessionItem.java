/*
 * A row item that holds a session, a question or neither, depending on its fixed type. The fields
 * that do not apply to the type stay null, so readers must branch on getType before using them.
 */
package com.selmelia.wpchat.nbrrt.android.entity.dy;

import java.util.Date;

/**
 * A row of the Q&A tab. type 1: a session (msgListDy); 2: an asked question (question); 3: the
 * entry of questions sent to me. time orders the rows.
 */
public class DySessionItem {

    /**
     * Final, so a row cannot change kind after construction; a new item must be built instead.
     */
    private final int type;
    /**
     * 0 until set, which means no unread badge.
     */
    private int unreadNum;
    private MsgListDy msgListDy;
    private Question question;
    /**
     * Null until set, so any comparator that orders rows by time must handle a missing value.
     */
    private Date time;
    private String name;

    public DySessionItem(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public int getUnreadNum() {
        return unreadNum;
    }

    public void setUnreadNum(int unreadNum) {
        this.unreadNum = unreadNum;
    }

    public MsgListDy getMsgListDy() {
        return msgListDy;
    }

    public void setMsgListDy(MsgListDy msgListDy) {
        this.msgListDy = msgListDy;
    }

    public Question getQuestion() {
        return question;
    }

    public void setQuestion(Question question) {
        this.question = question;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
