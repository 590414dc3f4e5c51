/*
 * Reads and writes rows of the friend_request table, where each request is identified by the pair
 * account_id and from_account_id. The two read methods hold the lock inherited from BasicDao2
 * while they open the database, copy each cursor row into a FriendRequest column by column, and
 * then close the database and release the lock in finally. Writes go through the inherited insert,
 * delete and update helpers. removeAndAddFriendRequest chains a delete and an insert so that a
 * pair's earlier rows are replaced. Read failures are logged, and the caller gets null or an empty
 * or partial list.
 */
package com.selmelia.wpchat.nbrrt.android.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.utils.DateUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.nbrrt.android.entity.friend.FriendRequest;
import com.selmelia.wpchat.nbrrt.android.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class FriendRequestDaoAdapter extends BasicDao2 {

    /**
     * 通过accountId以及fromAccountId得到好友请求.
     */
    public FriendRequest getFriendRequestByAccountIdAndFriendAccountId(String accountId, String fromAccountId) {
        // 查询对象
        FriendRequest friendRequest = null;
        // 判断合法性
        if (Validators.isEmpty(accountId) || Validators.isEmpty(fromAccountId)) {
            // Returns null without opening the database when either id fails Validators.isEmpty.
            return friendRequest;
        }
        Cursor cursor = null;
        try {
            // The inherited lock is held across open, query and close, so callers that use the
            // same lock cannot interleave with these steps.
            lock.lock();
            SQLiteDatabase sqLiteDatabase = openSQLiteDatabase();
            cursor = sqLiteDatabase.query("friend_request", FriendRequest.getAllColumns(), "account_id=? AND from_account_id=?", new String[]{accountId, fromAccountId}, null, null, null);
            // Each pass replaces friendRequest, so if several rows match the pair, the last row
            // the cursor yields is returned; with no match it stays null.
            while (cursor.moveToNext()) {
                friendRequest = new FriendRequest();
                friendRequest.setId(cursor.getString(cursor.getColumnIndex("id")));
                friendRequest.setAccountId(cursor.getString(cursor.getColumnIndex("account_id")));
                friendRequest.setFromAccountId(cursor.getString(cursor.getColumnIndex("from_account_id")));
                friendRequest.setState(cursor.getInt(cursor.getColumnIndex("state")));
                friendRequest.setVerifyMessage(cursor.getString(cursor.getColumnIndex("verify_message")));
                // creation_time is stored as text and is parsed back into a date by DateUtils.
                friendRequest.setCreationTime(DateUtils.string2DateTime(cursor.getString(cursor.getColumnIndex("creation_time"))));
                friendRequest.setIsRead(cursor.getInt(cursor.getColumnIndex("is_read")));
            }
        } catch (Exception e) {
            // Exceptions are logged rather than thrown, so a failed query looks like "not found"
            // to the caller.
            LogUtils.error(e);
        } finally {
            // Runs on both the normal and the exception path, so the database is closed and the
            // lock released either way.
            closeSQLiteDatabase();
            lock.unlock();
        }
        return friendRequest;
    }
    
    /**
     * 添加好友请求.
     *  
     */
    public void addFriendRequest(FriendRequest friendRequest) {
        if (friendRequest != null) {
            // The columns and values come from the entity's own toContentValues; a null request is
            // ignored.
            insert("friend_request", null, friendRequest.toContentValues());
        }
    }
    
    /**
     * 删除好友请求.
     *  
     */
    public void removeFriendRequestByAccountIdAndFromAccountId(String accountId, String fromAccountId) {
        if (Validators.isEmpty(accountId) || Validators.isEmpty(fromAccountId)) {
            return;
        }
        // Removes every row for the pair, however many there are.
        delete("friend_request", "account_id=? AND from_account_id=?", new String[]{accountId, fromAccountId});
    }

    /**
     * 删除好友请求.
     *  
     */
    public void removeFriendRequestByAccountId(String accountId) {
        if (!Validators.isEmpty(accountId)) {
            // Clears all requests stored under the account, whatever their from_account_id.
            delete("friend_request", "account_id=?", new String[]{accountId});
        }
    }
    
    /**
     * 把旧的发送记录删除，然后添加新的记录.
     *  
     */
    public void removeAndAddFriendRequest(FriendRequest newfriendRequest) {
        if (newfriendRequest != null) {
            // The delete must come before the insert; in the reverse order the delete would match
            // and remove the row just added.
            removeFriendRequestByAccountIdAndFromAccountId(newfriendRequest.getAccountId(), newfriendRequest.getFromAccountId());
            addFriendRequest(newfriendRequest);
        }
    }
    
    /**
     * 通过accountId得到所有好友请求.
     */
    public List<FriendRequest> getFriendRequestListByAccountId(String accountId) {
        List<FriendRequest> ret = new ArrayList<FriendRequest>();
        // Only null is rejected here, so an empty string still runs the query and normally yields
        // an empty list.
        if (accountId == null) {
            return ret;
        }
        Cursor cursor = null;
        try {
            lock.lock();
            final SQLiteDatabase sqLiteDatabase = openSQLiteDatabase();
            // The selection text itself ends with ORDER BY creation_time ASC, so the list runs
            // oldest first.
            cursor = sqLiteDatabase.query("friend_request", FriendRequest.getAllColumns(), "account_id=? ORDER BY creation_time ASC", new String[]{accountId}, null, null, null);
            while (cursor.moveToNext()) {
                FriendRequest friendRequest = new FriendRequest();
                friendRequest.setId(cursor.getString(cursor.getColumnIndex("id")));
                friendRequest.setAccountId(cursor.getString(cursor.getColumnIndex("account_id")));
                friendRequest.setFromAccountId(cursor.getString(cursor.getColumnIndex("from_account_id")));
                friendRequest.setState(cursor.getInt(cursor.getColumnIndex("state")));
                friendRequest.setVerifyMessage(cursor.getString(cursor.getColumnIndex("verify_message")));
                friendRequest.setCreationTime(DateUtils.string2DateTime(cursor.getString(cursor.getColumnIndex("creation_time"))));
                friendRequest.setIsRead(cursor.getInt(cursor.getColumnIndex("is_read")));
                // A fresh object is built for every row, so list entries never share state.
                ret.add(friendRequest);
            }
        } catch (Exception e) {
            LogUtils.error(e);
        } finally {
            closeSQLiteDatabase();
            lock.unlock();
        }
        return ret;
    }
    
    /**
     * 通过accountId以及fromAccountId更新好友请求的状态.
     *  
     */
    public boolean updateFriendRequestStateByAccountIdAndFromAccountId(int state, String accountId, String fromAccountId) {
        // The result reflects only the argument check: it is true whenever both ids are non-null,
        // even if no row matched, because update's outcome is not consulted.
        boolean result = true;
        // 判断合法性
        if (accountId == null || fromAccountId == null) {
            result = false;
        } else {
            final ContentValues cv = new ContentValues();
            cv.put("state", state);
            // The new state is written to every row matching the pair.
            update("friend_request", cv, "account_id=? AND from_account_id=?", new String[]{accountId, fromAccountId});
        }
        return result;
    }
    
    /**
     * 通过accountId以及fromAccountId更新阅读状态.
     *  
     */
    public boolean updateFriendRequestIsReadByAccountIdAndFromAccountId(int state, String accountId, String fromAccountId) {
        // The int parameter named state is what gets written into the is_read column.
        boolean result = true;
        // 判断合法性
        if (accountId == null || fromAccountId == null) {
            result = false;
        } else {
            final ContentValues cv = new ContentValues();
            cv.put("is_read", state);
            update("friend_request", cv, "account_id=? AND from_account_id=?", new String[]{accountId, fromAccountId});
        }
        return result;
    }
    
}
