package com.selmelia.wpchat.nbrrt.android.entity.msglist;

/**
 * 好友请求的消息列表
 * 
 */
public class MsgList4FriendRequest extends MsgList {

}
