package com.selmelia.wpchat.nbrrt.android.entity.msglist;

import java.util.Date;

/**
 * A row of the chat tab (会话). type 1: a conversation (msgList); 2: the news row. t1 is the
 * title, t2 the last message, t3 the friendly time; sortTime orders the conversations.
 */
public class ChatHuiHuaItem {

    private final int type;
    private String t1;
    private String t2;
    private String t3;
    private int unreadNum;
    private MsgList msgList;
    private Date sortTime;

    public ChatHuiHuaItem(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public String getT1() {
        return t1;
    }

    public void setT1(String t1) {
        this.t1 = t1;
    }

    public String getT2() {
        return t2;
    }

    public void setT2(String t2) {
        this.t2 = t2;
    }

    public String getT3() {
        return t3;
    }

    public void setT3(String t3) {
        this.t3 = t3;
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
