package com.selmelia.wpchat.nbrrt.android.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.utils.DateUtils;
import com.selmelia.wpchat.nbrrt.android.entity.Account;
import com.selmelia.wpchat.nbrrt.android.entity.MsgDetail;
import com.selmelia.wpchat.nbrrt.android.entity.MsgGroup;
import com.selmelia.wpchat.nbrrt.android.entity.msglist.MsgList;
import com.selmelia.wpchat.nbrrt.android.util.LogUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;

/**
 * 排序默认为modifyTime
 *
 */
public class MsgListDaoAdapter extends BasicDao2 {

    /**
     * 插入前检测当前内容是否存在，如果已经存在，不执行插入操作
     */
    public boolean addMsgListIfNotExists(MsgList msgList) {
        // Stays false when msgList is null, when a row already exists, or when any step throws, so
        // true means a row was inserted by this call.
        boolean isNotExists = false;
        if (msgList != null) {
            SQLiteDatabase db = null;
            try {
                lock.lock();
                db = openSQLiteDatabase();
                // The existence check and the insert run in one transaction under the lock, so two
                // callers cannot both see no row and both insert.
                db.beginTransaction();

                Cursor cursor = db.query("msg_list", MsgList.getAllColumns(), "to_id=? AND account_id=? AND to_type=?", new String[]{msgList.getToId(),
                        msgList.getAccountId(), String.valueOf(msgList.getToType())}, null, null, null);
                if (cursor.moveToNext()) {
                    cursor.close();
                } else {
                    cursor.close();
                    db.insert("msg_list", null, msgList.toContentValues());
                    isNotExists = true;
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                LogUtils.error(e);
            } finally {
                // endTransaction runs only when the database was opened.
                if (db != null) {
                    db.endTransaction();
                }
                closeSQLiteDatabase();
                lock.unlock();
            }
        }
        return isNotExists;
    }

    /**
     * Returns one entry per conversation of the account, newest modify_time first; on any
     * exception it returns the rows gathered so far, possibly empty.
     */
    public List<MsgList> getMsgLists(String accountId) {
        List<MsgList> retList = new ArrayList<MsgList>();
        try {
            lock.lock();
            SQLiteDatabase db = openSQLiteDatabase();
            // The unread count is a correlated subquery over msg_detail rows matching the same
            // account, target type and target id with is_read=0, so a conversation without
            // messages gets 0.
            Cursor cursor = db.rawQuery("SELECT to_id, to_type, account_id, modify_time, contact_modify_time, " + " (SELECT count(1) FROM msg_detail d WHERE d.account_id=m.account_id AND d.to_type=m.to_type AND d.to_id=m.to_id AND d.is_readed=0) unreaded_num"
                    + " FROM msg_list m WHERE account_id=? ORDER BY modify_time desc", new String[]{accountId});

            while (cursor.moveToNext()) {
                MsgList msgList = new MsgList();
                msgList.setAccountId(cursor.getString(cursor.getColumnIndex("account_id")));
                msgList.setToId(cursor.getString(cursor.getColumnIndex("to_id")));
                msgList.setToType(cursor.getInt(cursor.getColumnIndex("to_type")));
                msgList.setModifyTime(DateUtils.string2DateTime(cursor.getString(cursor.getColumnIndex("modify_time"))));
                msgList.setContactModifyTime(DateUtils.string2DateTime(cursor.getString(cursor.getColumnIndex("contact_modify_time"))));
                msgList.setUnreadedNum(cursor.getInt(cursor.getColumnIndex("unreaded_num")));
                retList.add(msgList);
            }
            cursor.close();

            // Names and last messages are filled in only after the first cursor is closed, with
            // one extra query per row for the name and one for the last message.
            for (MsgList m : retList) {
                // USER targets take their name from account_user.real_name and GROUP targets from
                // msg_group.name; other types keep a null name.
                if (ToType.USER == ToType.valueOf(m.getToType())) {
                    // 查询name
                    cursor = db.query("account_user", Account.getAllColumns(), "account_id=?", new String[]{m.getToId()}, null, null, null);
                    if (cursor.moveToNext()) {
                        String toName = cursor.getString(cursor.getColumnIndex("real_name"));
                        m.setName(toName);
                    }
                    cursor.close();
                } else if (ToType.GROUP == ToType.valueOf(m.getToType())) {
                    Cursor groupCursor = db.query("msg_group", MsgGroup.getAllColumns(), "id=?", new String[]{m.getToId()}, null, null, null);
                    if (groupCursor.moveToNext()) {
                        String toName = groupCursor.getString(groupCursor.getColumnIndex("name"));
                        m.setName(toName);
                    }
                    groupCursor.close();
                }

                // 最后一条消息
                cursor = db.query("msg_detail", MsgDetail.getAllColumns(), "account_id=? AND to_type=? AND to_id=?", new String[]{accountId, String.valueOf(m.getToType()), m.getToId()}, null, null,
                        "receive_time desc", "0,1");
                if (cursor.moveToNext()) {
                    int msgTypeInt = cursor.getInt(cursor.getColumnIndex("msg_type"));
                    MsgType msgType = MsgType.valueOf(msgTypeInt);
                    // Voice and image messages show a fixed label instead of their content; other
                    // message types except TEXT leave lastMsg unset.
                    if (MsgType.VOICE == msgType) {
                        m.setLastMsg("[语音]");
                    } else if (MsgType.IMAGE == msgType) {
                        m.setLastMsg("[图片]");
                    }
                    if (MsgType.TEXT == msgType) {
                        m.setLastMsg(cursor.getString(cursor.getColumnIndex("content")));
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            LogUtils.error(e);
        } finally {
            closeSQLiteDatabase();
            lock.unlock();
        }
        return retList;
    }

    public void modifyModifyTime(String toId, int toType, String accountId) {
        ContentValues cv = new ContentValues();
        // The time is stored as a second-precision string, the same form getMsgLists parses back
        // with string2DateTime.
        cv.put("modify_time", DateUtils.date2StringBySecond(new Date()));
        update("msg_list", cv, "to_id=? AND to_type=? AND account_id=?", new String[]{toId, String.valueOf(toType), accountId});
    }

    public void removeMsgListIfExists(String toId, int toType, String accountId) {
        delete("msg_list", "to_id=? AND to_type=? AND account_id=?", new String[]{toId, String.valueOf(toType), accountId});
    }

    public void removeAllMsgListByAcccountId(String accountId) {
        // Removes every conversation entry of the account; msg_detail rows are left untouched.
        delete("msg_list", "account_id=? ", new String[]{accountId});
    }

}
