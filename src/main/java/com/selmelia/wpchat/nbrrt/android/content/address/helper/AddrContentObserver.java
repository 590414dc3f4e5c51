/*
 * Watches for contact changes by comparing the stored address snapshot with a fresh read of the
 * device contacts, matched by phone number. It passes the added and removed entries to the
 * listener and then brings the stored snapshot back in line.
 */
package com.selmelia.wpchat.nbrrt.android.content.address.helper;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import com.selmelia.wpchat.nbrrt.android.content.address.ContentAddrUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 对通讯录的监听实现
 *
 */
public class AddrContentObserver extends ContentObserver {
    private final Context context;
    private final String dataBaseName;
    private AddressChangeListener addressChangeListener;

    public AddrContentObserver(Handler handler, Context context, String dataBaseName,
            AddressChangeListener addressChangeListener) {
        super(handler);

        this.context = context;
        this.dataBaseName = dataBaseName;
        this.addressChangeListener = addressChangeListener;
    }

    /**
     * selfChange is ignored. With no listener set the whole block is skipped, including the
     * resync, so the next change is compared against the older snapshot.
     */
    @Override
    public void onChange(boolean selfChange) {
        if (addressChangeListener != null) {
            // 获取数据库里的地址（用于对比变化）
            List<AddrEntity> oldAeList = AddrModuel.getAeList(context, dataBaseName);
            // Phone is the only identity: a renamed contact with the same phone counts as
            // unchanged, and old entries sharing a phone collapse to the last one.
            Map<String, AddrEntity> oldTmp = new HashMap<String, AddrEntity>();
            for (AddrEntity ae : oldAeList) {
                oldTmp.put(ae.getPhone(), ae);
            }
            // 内容解析器重新读取通讯录
            List<AddrEntity> newAeList = ContentAddrUtils.getAllContacts(context);

            // 新增的联系人
            List<AddrEntity> addList = new ArrayList<AddrEntity>();
            // 记录没变的phone值
            Set<String> noChangePhoneSet = new HashSet<String>();

            // Example: old phones {A, B} and new phones {B, C} give addList [C] and
            // noChangePhoneSet {B}.
            for (AddrEntity ae : newAeList) {
                if (!oldTmp.containsKey(ae.getPhone())) {
                    addList.add(ae);
                }else {
                    noChangePhoneSet.add(ae.getPhone());
                }
            }
            // Built from the old list, so A above goes here, and a contact whose phone changed
            // shows up once in each list.
            List<AddrEntity> delList = new ArrayList<AddrEntity>();
            for (AddrEntity ae : oldAeList) {
                if (!noChangePhoneSet.contains(ae.getPhone())) {
                    delList.add(ae);
                }
            }

            addressChangeListener.onChange(addList, delList);
            // 始终保持数据库和新获取的通讯录一致
            AddrModuel.keepAddressSame(context, dataBaseName);
        }
    }

    public void setAddressChangeListener(AddressChangeListener addressChangeListener) {
        this.addressChangeListener = addressChangeListener;
    }

    public interface AddressChangeListener {
        public void onChange(List<AddrEntity> addList, List<AddrEntity> delList);
    }
}
