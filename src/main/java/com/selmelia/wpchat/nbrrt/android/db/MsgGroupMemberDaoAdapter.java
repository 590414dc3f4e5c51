/*
 * Records which account ids belong to which group in the msg_group_member table, one row per group
 * id and account id pair. Members can be read back as a list, replaced as a whole, or added only
 * where missing. Both writers hold the inherited lock and run in one transaction, so a failure
 * leaves the table as it was.
 */
package com.selmelia.wpchat.nbrrt.android.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.nbrrt.android.entity.MsgGroupMember;
import com.selmelia.wpchat.nbrrt.android.util.LogUtils;

import java.util.ArrayList;
import java.util.Set;

public class MsgGroupMemberDaoAdapter extends BasicDao2 {

	/**
	 * Returns the account ids in cursor order. The list is empty when the group has no members or
	 * the query fails.
	 */
	public ArrayList<String> getMemberAccountIds(String groupId) {
		ArrayList<String> accountIdList = new ArrayList<String>();
		try {
			lock.lock();
			SQLiteDatabase sqliteDatabase = openSQLiteDatabase();

			Cursor cursor = sqliteDatabase.query("msg_group_member", MsgGroupMember.getAllColumns(), "group_id=?",
					new String[] { groupId }, null, null, null);
			while (cursor.moveToNext()) {
				accountIdList.add(cursor.getString(cursor.getColumnIndex("account_id")));
			}
			cursor.close();
		} catch (Exception e) {
			LogUtils.error(e);
		} finally {
			closeSQLiteDatabase();
			lock.unlock();
		}
		return accountIdList;
	}

	/**
	 * 清空群的列表，重新添加
	 * 
	 * @param groupId
	 * @param accountIds
	 */
	public void removeAndAddGroupMembers(String groupId, Set<String> accountIds) {
		// An empty set skips the call entirely, so this method cannot be used to clear a group's
		// members.
		if (!Validators.isEmpty(accountIds)) {
			SQLiteDatabase sqliteDatabase = null;
			try {
				lock.lock();
				sqliteDatabase = openSQLiteDatabase();
				sqliteDatabase.beginTransaction();
				// The delete and the inserts share one transaction. If any insert throws, the
				// rollback restores the previous members instead of leaving the group empty.
				sqliteDatabase.delete("msg_group_member", "group_id=?", new String[] { groupId });
				for (String id : accountIds) {
					sqliteDatabase.insert("msg_group_member", null, new MsgGroupMember(groupId, id).toContentValues());
				}

				sqliteDatabase.setTransactionSuccessful();
			} catch (Exception e) {
				LogUtils.error(e);
			} finally {
				if (sqliteDatabase != null) {
					sqliteDatabase.endTransaction();
				}
				closeSQLiteDatabase();
				lock.unlock();
			}
		}
	}

	/**
	 * 如果成员不存在，才添加
	 * 
	 * @param groupId
	 * @param accountIds
	 */
	public void addGroupMembersIfNotExists(String groupId, Set<String> accountIds) {
		// A null or empty set does nothing.
		if (accountIds != null && accountIds.size() != 0) {
			SQLiteDatabase sqliteDatabase = null;
			try {
				lock.lock();
				sqliteDatabase = openSQLiteDatabase();
				sqliteDatabase.beginTransaction();

				for (String id : accountIds) {
					// Each pair is checked before it is inserted, so repeating a call does not add
					// duplicates. For example, if a group holds {a} and the set is {a, b}, only b
					// is inserted.
					boolean exists = false;
					Cursor cursor = sqliteDatabase.query("msg_group_member", MsgGroupMember.getAllColumns(), "group_id=? AND account_id=?",
							new String[] { groupId, id }, null, null, null);
					if (cursor.moveToNext()) {
						exists = true;
					}
					cursor.close();

					if (!exists) {
						sqliteDatabase.insert("msg_group_member", null, new MsgGroupMember(groupId, id).toContentValues());
					}

				}

				sqliteDatabase.setTransactionSuccessful();
			} catch (Exception e) {
				LogUtils.error(e);
			} finally {
				if (sqliteDatabase != null) {
					sqliteDatabase.endTransaction();
				}
				closeSQLiteDatabase();
				lock.unlock();
			}
		}
	}
}
