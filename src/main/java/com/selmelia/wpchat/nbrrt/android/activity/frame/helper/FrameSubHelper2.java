/*
 * Builds the conversation list for the logged-in account and returns the total unread count shown
 * with it. Stored message lists are read through MsgListDaoAdapter, each turned into a row and
 * sorted newest first. Then, if the account has news items, a news row is put at the top, and its
 * unread count is added to the total. The caller's list is cleared and refilled in place.
 */
package com.selmelia.wpchat.nbrrt.android.activity.frame.helper;

import android.content.Context;

import com.selmelia.wpchat.nbrrt.android.db.InfoNewsDao;
import com.selmelia.wpchat.nbrrt.android.db.MsgListDaoAdapter;
import com.selmelia.wpchat.nbrrt.android.entity.LoginedUser;
import com.selmelia.wpchat.nbrrt.android.entity.infonews.InfoNews;
import com.selmelia.wpchat.nbrrt.android.entity.msglist.ChatHuiHuaItem;
import com.selmelia.wpchat.nbrrt.android.entity.msglist.MsgList;
import com.selmelia.wpchat.nbrrt.android.util.FriendlyTimeUtils;
import com.selmelia.wpchat.nbrrt.android.util.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class FrameSubHelper2 {

    /**
     * Returns the sum of unread counts over all conversations plus unread news. For example,
     * conversations with 2, 0 and 3 unread and 4 unread news give 9. Any exception stops the build
     * and is logged, and the method returns the count summed so far with the list as filled up to
     * that point.
     */
    public static int getChatHuiHuaItemByAccountId(final Context context, List<ChatHuiHuaItem> chatHuiHuaItemList, LoginedUser loginedUser) {
        int unreadNumAll = 0;
        if (chatHuiHuaItemList == null) {
            chatHuiHuaItemList = new ArrayList<>();
        } else {
            // Clearing first means each refresh call replaces the rows instead of adding
            // duplicates.
            chatHuiHuaItemList.clear();
        }
        try {
            MsgListDaoAdapter msgListDao = new MsgListDaoAdapter();
            List<MsgList> msgListes = msgListDao.getMsgLists(loginedUser.getAccountId());
            for (MsgList m : msgListes) {
                unreadNumAll += m.getUnreadedNum();
                // Conversation rows are built with constructor argument 1, the news row below with
                // 2.
                ChatHuiHuaItem chatHuiHuaItem = new ChatHuiHuaItem(1);
                chatHuiHuaItem.setUnreadNum(m.getUnreadedNum());
                chatHuiHuaItem.setTitle(m.getName());
                chatHuiHuaItem.setLastMessage(m.getLastMsg());
                chatHuiHuaItem.setTime(FriendlyTimeUtils.friendlyTime(m.getModifyTime()));
                chatHuiHuaItem.setMsgList(m);
                // The raw modify time is kept for sorting, since the friendly text set above
                // cannot be compared.
                chatHuiHuaItem.setSortTime(m.getModifyTime());
                chatHuiHuaItemList.add(chatHuiHuaItem);
            }
            // Newest conversations first
            Collections.sort(chatHuiHuaItemList, new Comparator<ChatHuiHuaItem>() {
                @Override
                public int compare(ChatHuiHuaItem object1, ChatHuiHuaItem object2) {
                    // Returning 1 when the first item is older puts later times ahead; equal times
                    // give -1.
                    if (object1.getSortTime().before(object2.getSortTime())) {
                        return 1;
                    }
                    return -1;
                }
            });
            InfoNewsDao infoNewsDao = new InfoNewsDao();
            int infoNewsCount = infoNewsDao.findInfoNewsCount(loginedUser.getAccountId(), -1);
            // The news row appears only when the count queried with -1 is positive, so
            // findLastInfoNew is only called in that case.
            if (infoNewsCount > 0) {
                int unReadNewInfo = infoNewsDao.findInfoNewsCount(loginedUser.getAccountId(), 0);// 未读新闻数量

                InfoNews lastInfoNews = infoNewsDao.findLastInfoNew(loginedUser.getAccountId());

                unreadNumAll += unReadNewInfo;
                ChatHuiHuaItem chatHuiHuaItem = new ChatHuiHuaItem(2);
                chatHuiHuaItem.setTitle("新闻资讯");
                chatHuiHuaItem.setLastMessage(lastInfoNews.getTitle());
                chatHuiHuaItem.setTime(FriendlyTimeUtils.friendlyTime(lastInfoNews.getModifyTime()));
                chatHuiHuaItem.setUnreadNum(unReadNewInfo);
                // Inserted at index 0 after sorting, so the news row stays first whatever its
                // time.
                chatHuiHuaItemList.add(0, chatHuiHuaItem);
            }
        } catch (Exception e) {
            LogUtils.error(e);
        }
        return unreadNumAll;
    }
}
