/*
 * Reads every phone number from the device's contacts provider and turns each into an AddrEntity
 * that holds the display name and the cleaned number.
 */
package com.selmelia.wpchat.nbrrt.android.content.address;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.selmelia.wpchat.nbrrt.android.content.address.helper.AddrEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 读取手机通讯录
 */
@TargetApi(5)
public class ContentAddrUtils {

    /**
     * One entry per phone number of each contact, keeping only the digits and '+' of the number.
     * Numbers that leave nothing are skipped.
     */
    public static List<AddrEntity> getAllContacts(Context context) {
        List<AddrEntity> aeList = new ArrayList<AddrEntity>();
        // The projection fixes the column indexes used below: 0 is the display name and 1 is the
        // number.
        Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI, new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null,
                null, null);
        // 无通讯录权限或无通讯录时为null
        if (cursor == null) {
            return aeList;
        }
        while (cursor.moveToNext()) {
            String number = cursor.getString(1);
            // For example "(010) 555-12" becomes "01055512". A null number is treated as empty and
            // skipped. The same number on two contacts gives two entries.
            String phone = number == null ? "" : number.replaceAll("[^0-9+]", "");
            if (phone.length() > 0) {
                aeList.add(new AddrEntity(cursor.getString(0), phone));
            }
        }
        cursor.close();
        return aeList;
    }
}
