/*
 * A display row whose type is fixed at construction. The title, preview, friendly time and unread
 * count feed the list cell, and msgList belongs to conversation rows.
 */
package com.selmelia.wpchat.nbrrt.android.entity.msglist;

import java.util.Date;

/**
 * A row of the chat tab (会话). type 1: a conversation (msgList); 2: the news row. time is the
 * friendly time of the last message; sortTime orders the conversations.
 */
public class ChatHuiHuaItem {

    private final int type;
    private String title;
    private String lastMessage;
    /**
     * Already-formatted text, so it cannot be used to order rows; sortTime does that.
     */
    private String time;
    /**
     * 0 until set, which means no unread badge.
     */
    private int unreadNum;
    private MsgList msgList;
    /**
     * Null until set, so a comparator that uses it must handle null.
     */
    private Date sortTime;

    public ChatHuiHuaItem(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getUnreadNum() {
        return unreadNum;
    }

    public void setUnreadNum(int unreadNum) {
        this.unreadNum = unreadNum;
    }

    public MsgList getMsgList() {
        return msgList;
    }

    public void setMsgList(MsgList msgList) {
        this.msgList = msgList;
    }

    public Date getSortTime() {
        return sortTime;
    }

    public void setSortTime(Date sortTime) {
        this.sortTime = sortTime;
    }
}
