/*
 * Adds a click callback to a message-list entry; toContentValues is inherited unchanged, so the
 * callback is never written to the table.
 */
package com.selmelia.wpchat.nbrrt.android.entity.msglist;

import com.selmelia.wpchat.nbrrt.android.interfaces.Callback2;

/**
 * 通知消息列表
 * 
 */
public class MsgList4InfoNews extends MsgList {

    private Callback2 onClickListener;

    public Callback2 getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(Callback2 onClickListener) {
        this.onClickListener = onClickListener;
    }

}
