/*
 * Stores an account's friends in the friend table, one row per (account_id, friend_account_id)
 * pair, and every row carries a friend_hash for the whole list. The hash is the MD5 of the
 * account's distinct friend ids, sorted and concatenated, so it changes when the set of friends
 * changes but not when their order does. addFriend and deleteFriendByAccountIdAndFriendAccountId
 * write through the base-class insert and delete, then recompute the hash on the rows that remain.
 * updateFriendListByAccountId replaces the whole list and its hash in one transaction. Every
 * method that queries the database directly takes the inherited lock, and errors are logged rather
 * than thrown.
 */
package com.selmelia.wpchat.nbrrt.android.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.nbrrt.android.entity.friend.Friend;
import com.selmelia.wpchat.nbrrt.android.util.LogUtils;
import com.selmelia.wpchat.nbrrt.android.util.SecurityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class FriendDaoAdapter extends BasicDao2
{

    /**
     * 根据账号id与好友id，获取好友信息
     * 
     * @param accountId
     * @param friendAccountId
     * @return
     */
    public Friend getFriendByAccountIdAndFriendAccountId(final String accountId, final String friendAccountId)
    {
        Friend friend = null;
        if (Validators.isEmpty(accountId) || Validators.isEmpty(friendAccountId))
        {
            return friend;
        }
        try
        {
            lock.lock();
            SQLiteDatabase db = openSQLiteDatabase();
            Cursor cursor = db.query("friend", Friend.getAllColumns(),
                    "account_id=? AND friend_account_id=?", new String[] {accountId, friendAccountId},
                    null, null, null);
            // If several rows match, the last one read is returned. A null result means blank ids,
            // no row, or a failed query.
            while (cursor.moveToNext())
            {
                friend = new Friend();
                friend.setAccountId(cursor.getString(cursor.getColumnIndex("account_id")));
                friend.setFriendAccountId(cursor.getString(cursor.getColumnIndex("friend_account_id")));
                friend.setFriendHash(cursor.getString(cursor.getColumnIndex("friend_hash")));
            }
        }
        catch (Exception e)
        {
            LogUtils.error(e);
        }
        finally
        {
            closeSQLiteDatabase();
            lock.unlock();
        }
        return friend;
    }

    public boolean isFriendByAccoutIdAndFriendAccountId(String accountId, String friendAccountId)
    {
        Friend friend = getFriendByAccountIdAndFriendAccountId(accountId, friendAccountId);
        // True only when a stored row exists for the pair; blank ids give false.
        return friend != null;
    }

    /**
     * 获取好友列表信息
     * 
     * @param accountId
     * @return
     */
    public List<Friend> getFriendListByAccountId(final String accountId)
    {
        List<Friend> friendList = null;
        if (Validators.isEmpty(accountId))
        {
            return new ArrayList<Friend>();
        }
        friendList = new ArrayList<Friend>();
        try
        {
            lock.lock();
            SQLiteDatabase db = openSQLiteDatabase();
            Cursor cursor = db.query("friend", Friend.getAllColumns(), "account_id=?", new String[] {accountId}, null,
                    null, null);
            while (cursor.moveToNext())
            {
                Friend friend = new Friend();
                friend.setAccountId(cursor.getString(cursor.getColumnIndex("account_id")));
                friend.setFriendAccountId(cursor.getString(cursor.getColumnIndex("friend_account_id")));
                friend.setFriendHash(cursor.getString(cursor.getColumnIndex("friend_hash")));
                friendList.add(friend);
            }
        }
        catch (Exception e)
        {
            LogUtils.error(e);
        }
        finally
        {
            closeSQLiteDatabase();
            lock.unlock();
        }
        // After a logged exception the list holds only the rows read before it.
        return friendList;
    }

    /**
     * 获取好友列表
     * 
     * @param accountId
     * @return
     */
    public List<String> getFriendAccountIdListByAccountId(final String accountId, boolean isAddWpchatTeam)
    {
        List<String> friendAccountIdList = null;
        if (Validators.isEmpty(accountId))
        {
            return new ArrayList<String>();
        }
        friendAccountIdList = new ArrayList<String>();
        try
        {
            lock.lock();
            SQLiteDatabase db = openSQLiteDatabase();
            // Only friend_account_id is read, which is all the hash computation needs.
            Cursor cursor = db.query("friend", new String[] {"friend_account_id"}, "account_id=?",
                    new String[] {accountId}, null, null, null);
            while (cursor.moveToNext())
            {
                friendAccountIdList.add(cursor.getString(cursor.getColumnIndex("friend_account_id")));
            }
        }
        catch (Exception e)
        {
            LogUtils.error(e);
        }
        finally
        {
            closeSQLiteDatabase();
            lock.unlock();
        }
        return friendAccountIdList;
    }

    public void addFriend(Friend friend)
    {
        if (friend == null)
        {
            return;
        }
        // The row is inserted with whatever hash the Friend carries. The next call then rewrites
        // friend_hash on every row of that account so all rows match the new set.
        insert("friend", null, friend.toContentValues());
        updateFriendHashByAccountId(friend.getAccountId());
    }

    /**
     * 新增好友列表
     * 
     * @param friendList
     * @return
     */
    public boolean addFriendList(List<Friend> friendList)
    {
        if (Validators.isEmpty(friendList))
        {
            return false;
        }
        SQLiteDatabase db = null;
        try
        {
            lock.lock();
            db = openSQLiteDatabase();
            db.beginTransaction();
            // All rows are inserted in one transaction. friend_hash is not recomputed, so each row
            // keeps the value from its own Friend object.
            for (Friend friend : friendList)
            {
                db.insert("friend", null, friend.toContentValues());
            }
            db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            LogUtils.error(e);
        }
        finally
        {
            if (db != null)
            {
                db.endTransaction();
            }
            closeSQLiteDatabase();
            lock.unlock();
        }
        // Any non-empty list returns true, including when the transaction was rolled back after a
        // logged exception.
        return true;
    }

    /**
     * 更新好友列表
     * 
     * @param accountId
     * @param friendAccountIdList
     * @return
     */
    public boolean updateFriendListByAccountId(final String accountId, final List<String> friendAccountIdList)
    {
        // A null list is rejected, but an empty list deletes every friend of the account and
        // returns true.
        if (Validators.isEmpty(accountId) || friendAccountIdList == null)
        {
            return false;
        }
        SQLiteDatabase db = null;
        try
        {
            lock.lock();
            db = openSQLiteDatabase();
            db.beginTransaction();
            // The delete and the inserts share one transaction, so a failure leaves the previous
            // list in place.
            db.delete("friend", "account_id=?", new String[] {accountId});
            // One hash for the new list is computed up front and written to every inserted row.
            // For example, [b, a, b] hashes the string ab, while both b entries are still inserted
            // as rows.
            String friendHash = getFriendHashByFriendAccountIdList(friendAccountIdList);
            for (String friendAccountId : friendAccountIdList)
            {
                Friend friend = new Friend();
                friend.setAccountId(accountId);
                friend.setFriendAccountId(friendAccountId);
                friend.setFriendHash(friendHash);
                db.insert("friend", null, friend.toContentValues());
            }
            db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            LogUtils.error(e);
        }
        finally
        {
            if (db != null)
            {
                db.endTransaction();
            }
            closeSQLiteDatabase();
            lock.unlock();
        }
        return true;
    }

    /**
     * 根据账号id与好友id，删除好友信息
     * 
     * @param accountId
     * @param friendAccountId
     */
    public void deleteFriendByAccountIdAndFriendAccountId(String accountId, String friendAccountId)
    {
        if (Validators.isEmpty(accountId) || Validators.isEmpty(friendAccountId))
        {
            return;
        }
        // The row is removed first so the hash below comes from the friends that remain. When none
        // remain, the update matches no rows.
        delete("friend", "account_id=? AND friend_account_id=?", new String[] {accountId,
                friendAccountId});
        updateFriendHashByAccountId(accountId);
    }

    /**
     * 更新好友hash值
     * 
     * @param accountId
     */
    public void updateFriendHashByAccountId(final String accountId)
    {
        if (Validators.isEmpty(accountId))
        {
            return;
        }
        // The TreeSet removes duplicates and sorts the ids, which makes the hash independent of
        // order: friends c and a give the string ac. The read takes and releases the lock on its
        // own before the update runs.
        Set<String> frriendAccoutnIdSet = new TreeSet<String>(getFriendAccountIdListByAccountId(accountId, false));
        StringBuilder friendAccountIdListStr = new StringBuilder();
        for (String friendAccountId : frriendAccoutnIdSet)
        {
            friendAccountIdListStr.append(friendAccountId);
        }
        String friendHash = (SecurityUtils.encodeByMD5(friendAccountIdListStr.toString()));
        ContentValues values = new ContentValues();
        values.put("friend_hash", friendHash);
        // Every row of the account receives the same hash.
        update("friend", values, "account_id=?", new String[] {accountId});
    }

    private String getFriendHashByFriendAccountIdList(final List<String> friendAccountIdList)
    {
        // For a null or empty list a fixed constant is returned instead of an MD5 digest.
        String friendHash = "00000000000000000000000000000000";
        if (Validators.isEmpty(friendAccountIdList))
        {
            return friendHash;
        }
        StringBuilder friendAccountIdListStr = new StringBuilder();
        // Same sort-and-deduplicate step as updateFriendHashByAccountId, so both paths give equal
        // hashes for the same non-empty set of ids.
        Set<String> frriendAccoutnIdSet = new TreeSet<String>(friendAccountIdList);
        for (String friendAccountId : frriendAccoutnIdSet)
        {
            friendAccountIdListStr.append(friendAccountId);
        }
        return SecurityUtils.encodeByMD5(friendAccountIdListStr.toString());
    }
}
