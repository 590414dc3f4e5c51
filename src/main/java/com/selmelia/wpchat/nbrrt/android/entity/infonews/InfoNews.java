/*
 * Holds one notice for display: id, title, picture URL, read flag and modification time, along
 * with a long-press callback. It has no table constants or ContentValues conversion, and each
 * field is set and read on its own, with no derived values.
 */
package com.selmelia.wpchat.nbrrt.android.entity.infonews;

import com.selmelia.wpchat.nbrrt.android.interfaces.Callback2;

import java.util.Date;

/**
 * 通知消息
 * 
 */
public class InfoNews {

    private String id;

    /**
     * 标题
     */
    private String title;

    /**
     * 更新时间
     */
    private Date modifyTime;

    /**
     * 是否已读 1：已读，0：未读，新增 默认0
     */
    private int isRead;

    /**
     * 账号id
     */
    private String accountId;

    /**
     * 格式化更新时间
     */
    private String modifyTimeStr;

    /**
     * 图片url
     */
    private String pictureUrl;

    /**
     * 长按
     */
    private Callback2 onLongClickListener;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Date getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getModifyTimeStr() {
        return modifyTimeStr;
    }

    /**
     * modifyTimeStr is kept apart from modifyTime, and setting either one leaves the other
     * unchanged, so callers that change the time must also set the text.
     */
    public void setModifyTimeStr(String modifyTimeStr) {
        this.modifyTimeStr = modifyTimeStr;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public Callback2 getOnLongClickListener() {
        return onLongClickListener;
    }

    /**
     * The callback is stored on the data object itself, so each notice can carry its own
     * long-press handler.
     */
    public void setOnLongClickListener(Callback2 onLongClickListener) {
        this.onLongClickListener = onLongClickListener;
    }

}
