/*
 * Small list helpers for the contacts screen: one puts an optional new-friends entry at the head
 * of a menu list, the other joins contacts' phone numbers into one comma-separated string.
 */
package com.selmelia.wpchat.nbrrt.android.activity.frame.helper;

import android.annotation.TargetApi;

import com.selmelia.wpchat.nbrrt.android.activity.address.FriendRequestListActivity;
import com.selmelia.wpchat.nbrrt.android.content.address.helper.AddrEntity;
import com.selmelia.wpchat.nbrrt.android.entity.basemenu.ActivityMenuDto2;
import com.selmelia.wpchat.nbrrt.android.entity.basemenu.BaseMenuDto;
import com.selmelia.wpchat.nbrrt.android.interfaces.Callback;

import java.util.List;

@TargetApi(5)
public class FrameSubHelper3 {

    /**
     * Mutates the given list. When isShowNewFri is false the list is left untouched; otherwise the
     * entry carrying unreadTxlNum and the callback becomes item 0.
     */
    public static void addExtraBaseMenu(final List<BaseMenuDto> baseMenuDtoList, int unreadTxlNum, Callback callback, boolean isShowNewFri) {
        if (isShowNewFri) {
            ActivityMenuDto2 myFriend = new ActivityMenuDto2("我的新朋友", FriendRequestListActivity.class, null, 1);
            myFriend.setNum(unreadTxlNum);
            myFriend.setCallback(callback);
            baseMenuDtoList.add(0, myFriend);
        }
    }

    public static String joinPhones(List<AddrEntity> aeList) {
        StringBuilder sb = new StringBuilder();
        for (AddrEntity ae : aeList) {
            sb.append(ae.getPhone() + ",");
        }
        String phones = sb.toString();
        // Drops the trailing comma: for phones a and b the builder holds a,b, and a,b is returned,
        // while an empty list gives an empty string.
        return phones.isEmpty() ? phones : phones.substring(0, phones.length() - 1);
    }
}
