/*
 * Keeps a copy of the phone book in the private SQLite table addr, so later reads can be compared
 * with the live contacts. keepAddressSame replaces that copy with what ContentAddrUtils reads now,
 * and getAeList returns the stored copy. Both are synchronized on the class, and each opens and
 * closes the database itself, so no call shares an open handle with another.
 */
package com.selmelia.wpchat.nbrrt.android.content.address.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selmelia.wpchat.nbrrt.android.content.address.ContentAddrUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录快照: the contacts as last seen, kept in the database dataBaseName so that a change of the
 * phone book can be compared against them.
 */
public class AddrModuel {

    private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS addr(name TEXT, phone TEXT)";

    private static SQLiteDatabase open(Context context, String dataBaseName) {
        SQLiteDatabase db = context.openOrCreateDatabase(dataBaseName, Context.MODE_PRIVATE, null);
        // Runs on every open so that the first call on a new database finds the table; IF NOT
        // EXISTS makes every later run do nothing.
        db.execSQL(CREATE_TABLE);
        return db;
    }

    /**
     * 获取保存的通讯录
     */
    public static synchronized List<AddrEntity> getAeList(Context context, String dataBaseName) {
        List<AddrEntity> aeList = new ArrayList<AddrEntity>();
        SQLiteDatabase db = open(context, dataBaseName);
        try {
            Cursor cursor = db.query("addr", new String[] { "name", "phone" }, null, null, null, null, null);
            while (cursor.moveToNext()) {
                aeList.add(new AddrEntity(cursor.getString(0), cursor.getString(1)));
            }
            cursor.close();
        } finally {
            db.close();
        }
        return aeList;
    }

    /**
     * 用当前通讯录覆盖保存的通讯录
     */
    public static synchronized void keepAddressSame(Context context, String dataBaseName) {
        // The contacts are read before the database is opened. An empty list, as when the provider
        // returns no cursor, leaves the table empty.
        List<AddrEntity> aeList = ContentAddrUtils.getAllContacts(context);
        SQLiteDatabase db = open(context, dataBaseName);
        try {
            db.beginTransaction();
            db.delete("addr", null, null);
            for (AddrEntity ae : aeList) {
                ContentValues values = new ContentValues();
                values.put("name", ae.getName());
                values.put("phone", ae.getPhone());
                db.insert("addr", null, values);
            }
            // Marking success before endTransaction is what commits the delete and all the inserts
            // as one; without it, endTransaction would roll them back.
            db.setTransactionSuccessful();
            db.endTransaction();
        } finally {
            db.close();
        }
    }
}
