/*
 * Looks up and saves chat group rows in the msg_group table, holding the inherited BasicDao2 lock
 * around each direct database use and logging errors instead of rethrowing them. addOrModifyGroup
 * chooses between insert and update inside one transaction, while modifyGroupName rewrites only
 * the name through the inherited update helper.
 */
package com.selmelia.wpchat.nbrrt.android.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.nbrrt.android.entity.MsgGroup;
import com.selmelia.wpchat.nbrrt.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;

public class MsgGroupDaoAdapter extends BasicDao2 {
	/**
	 * Returns null when no row has this id or the query fails.
	 */
	public MsgGroup getGroup(String groupId) {
		MsgGroup msgGroup = null;
		try {
			lock.lock();
			SQLiteDatabase sqliteDatabase = openSQLiteDatabase();
			Cursor cursor = sqliteDatabase.query("msg_group", MsgGroup.getAllColumns(), "id=?",
					new String[] { groupId }, null, null, null);
			if (cursor.moveToNext()) {
				msgGroup = new MsgGroup();
				msgGroup.setId(cursor.getString(cursor.getColumnIndex("id")));
				msgGroup.setMemberHash(cursor.getString(cursor.getColumnIndex("member_hash")));
				msgGroup.setName(cursor.getString(cursor.getColumnIndex("name")));
			}
			cursor.close();
		} catch (Exception e) {
			LogUtils.error(e);
		} finally {
			closeSQLiteDatabase();
			lock.unlock();
		}
		return msgGroup;
	}
	
	public void modifyGroupName(String groupId, String groupName) {
		// Both values must be non-empty according to Validators.isEmpty; otherwise nothing is
		// written.
		if(!Validators.isEmpty(groupId) && !Validators.isEmpty(groupName)) {
			ContentValues values = new ContentValues();
			values.put("name", groupName);
			update("msg_group", values, "id=?", new String[] { groupId });
		}
	}

	public void addOrModifyGroup(MsgGroup g) {
		if (g != null) {
			SQLiteDatabase sqliteDatabase = null;

			try {
				lock.lock();
				sqliteDatabase = openSQLiteDatabase();
				sqliteDatabase.beginTransaction();
				// The existence check and the write share one transaction under the lock, so no
				// other call through this lock can insert the same id in between.
				boolean isNew = true;
				Cursor c = sqliteDatabase.query("msg_group", new String[] { "id" },
						"id=?", new String[] { g.getId() }, null, null, null);
				if (c.moveToNext()) {
					isNew = false;
				}
				c.close();

				if (isNew) {
					sqliteDatabase.insert("msg_group", null, g.toContentValues());
				} else {
					// An existing group is updated only when both name and member hash are
					// non-empty, so a MsgGroup missing either one leaves the stored row unchanged.
					if (StringUtils.isEmpty(g.getName()) || StringUtils.isEmpty(g.getMemberHash())) {
						// 名称或成员哈希为空时不更新
					} else {
						ContentValues v = new ContentValues();
						if (!StringUtils.isEmpty(g.getName())) {
							v.put("name", g.getName());
						}

						if (!StringUtils.isEmpty(g.getMemberHash())) {
							v.put("member_hash", g.getMemberHash());
						}
						sqliteDatabase.update("msg_group", v, "id=?",
								new String[] { g.getId() });
					}
				}

				sqliteDatabase.setTransactionSuccessful();
			} catch (Exception e) {
				LogUtils.error(e);
			} finally {
				// endTransaction runs only when the database was opened.
				if (sqliteDatabase != null) {
					sqliteDatabase.endTransaction();
				}
				closeSQLiteDatabase();
				lock.unlock();
			}
		}
	}
}
