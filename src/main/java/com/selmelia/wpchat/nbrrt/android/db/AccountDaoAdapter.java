/*
 * Keeps the local account_user table in step with Account objects. It offers a batch upsert,
 * lookups by lists of account ids, and updates to credit, balance and a few profile fields. Every
 * public method takes the lock inherited from BasicDao2 before opening the database, and releases
 * it after closing the database in a finally block, so all calls are serialized through that lock.
 * Id lists become a quoted SQL IN clause built with escape(), while row updates bind the id
 * through "account_id=?". Writers run in a transaction that is marked successful only after every
 * step, and exceptions are logged and swallowed rather than thrown.
 */
package com.selmelia.wpchat.nbrrt.android.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.utils.DateUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.nbrrt.android.entity.Account;
import com.selmelia.wpchat.nbrrt.android.util.LogUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AccountDaoAdapter extends BasicDao2{
	
	/**
	 * 新增或者更新accountUser集合
	 * @param users
	 */
	public void addOrModifyAccountUsers(Account... users){
		if (Validators.isEmpty(users)) {
            return;
        }
		SQLiteDatabase db = null;
		try {
			lock.lock();
			db = openSQLiteDatabase();
			db.beginTransaction();
			
			// Indexes the incoming accounts by id. Rows found in the table are removed from the
			// map as they are updated, so whatever is left afterwards is inserted as new. When ids
			// repeat, the later account in the array wins.
			Map<String, Account> accountId2AccountMap = new HashMap<String, Account>();
			StringBuilder inStr = new StringBuilder("(");
			for(Account user : users){
				accountId2AccountMap.put(user.getAccountId(), user);
				// Each id becomes an escaped, quoted literal followed by a comma. For example, ids
				// a1 and o'b give ('a1','o''b') once the trailing comma is dropped. A null id is
				// appended as the text null.
				inStr.append("'").append(escape(user.getAccountId())).append("'").append(",");
			}
			// Drops the trailing comma left by the loop. The empty-array check above ensures at
			// least one id was appended.
			inStr.deleteCharAt(inStr.length() - 1);
			inStr.append(")");
			
			// Only ids that already have a row come back, and that decides between update and
			// insert for each account.
			Cursor cursor = db.query("account_user", Account.getAllColumns(), "account_id IN" +inStr.toString(), null, null, null, null);
			while(cursor.moveToNext()){
				String accountId = cursor.getString(cursor.getColumnIndex("account_id"));
				Account user = accountId2AccountMap.remove(accountId);
				// Only these columns are copied on update, so username and user_type keep their
				// stored values. update_time is set to the current time to the second, not taken
				// from the account.
				ContentValues values = new ContentValues();
				values.put("ext_info", user.getExtInfo());
				values.put("real_name", user.getRealName());
				values.put("phone", user.getPhone());
				values.put("email", user.getEmail());
				values.put("update_time", DateUtils.date2StringBySecond(new Date()));
				values.put("photo_url", user.getPhotoUrl());
				values.put("balance", user.getBalance());
				values.put("star_level", user.getStarLevel());
				values.put("remark", user.getRemark());
				values.put("draw_password", user.getDrawPassword());
				values.put("credit", user.getCredit());
				values.put("code", user.getCode());
				db.update("account_user", values, "account_id=?",
						new String[]{accountId});
			}
			// Accounts that matched no existing row are inserted with all columns from
			// toContentValues.
			for(Account value : accountId2AccountMap.values()){
				db.insert("account_user", null, value.toContentValues());
			}
			cursor.close();
			// Reached only after every update and insert has run. On an exception, endTransaction
			// in finally rolls the whole batch back.
			db.setTransactionSuccessful();
		}catch(Exception e) {
			LogUtils.error(e);
		} finally {
			// db is still null only when opening failed, and then no transaction was begun.
			if(db != null) db.endTransaction();
			closeSQLiteDatabase();
			lock.unlock();
		}
	}
	/**
     * 根据accountId列表，查询accountUser列表
     * @param accountIds
     * @return
     */
    public Map<String, Account> getAccountUserMap(final String... accountIds){
    	// A null or zero-length array yields an empty map without taking the lock or querying.
    	if(accountIds== null || accountIds.length == 0){
    		return new HashMap<String, Account>();
    	}
    	
    	StringBuilder inSql = new StringBuilder("(");
    	for(String accountId : accountIds){
    		inSql.append("'").append(escape(accountId)).append("'").append(",");
    	}
    	inSql.deleteCharAt(inSql.length() - 1);
    	inSql.append(")");
    	
    	Map<String, Account> accountId2AccountUserMap = new HashMap<String, Account>();
        try{
            lock.lock();
            SQLiteDatabase db = openSQLiteDatabase();
            // Ids with no stored row are simply absent from the returned map.
            Cursor cursor = db.query("account_user", Account.getAllColumns(), "account_id IN" + inSql.toString(),
            		null, null, null, null);
            while(cursor.moveToNext()){
                Account accountUser = new Account();
                accountUser.setAccountId(cursor.getString(cursor.getColumnIndex("account_id")));
                accountUser.setExtInfo(cursor.getString(cursor.getColumnIndex("ext_info")));
                accountUser.setUsername(cursor.getString(cursor.getColumnIndex("username")));
                accountUser.setRealName(cursor.getString(cursor.getColumnIndex("real_name")));
                accountUser.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
                accountUser.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                accountUser.setUserType(cursor.getInt(cursor.getColumnIndex("user_type")));
                accountUser.setUpdateTime(DateUtils.string2DateTime(cursor.getString(cursor.getColumnIndex("update_time"))));
                accountUser.setPhotoUrl(cursor.getString(cursor.getColumnIndex("photo_url")));
                accountUser.setBalance(cursor.getInt(cursor.getColumnIndex("balance")));
                accountUser.setStarLevel(cursor.getInt(cursor.getColumnIndex("star_level")));
                accountUser.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
                accountUser.setDrawPassword(cursor.getString(cursor.getColumnIndex("draw_password")));
                accountUser.setCredit(cursor.getInt(cursor.getColumnIndex("credit")));
                accountUser.setCode(cursor.getString(cursor.getColumnIndex("code")));
                accountId2AccountUserMap.put(accountUser.getAccountId(), accountUser);
            }
            cursor.close();
        } catch(Exception e) {
            LogUtils.error(e);
        } finally {
            closeSQLiteDatabase();
            lock.unlock();
        }
        // After a logged exception the map holds only the rows read before it, possibly none.
        return accountId2AccountUserMap;
    }
    /**
     * 本地库中已保存的用户集合
     * @param accountIds
     * @return
     */
    public Set<String> getExistAccountIds(final String... accountIds){
    	// Builds the same escaped IN list as the upsert and returns the subset of the given ids
    	// that already have a row. Only the account_id column is read.
    	StringBuilder inStr = new StringBuilder("(");
		for(String id : accountIds){
			inStr.append("'").append(escape(id)).append("'").append(",");
		}
		inStr.deleteCharAt(inStr.length() - 1);
		inStr.append(")");
		Set<String> set = new HashSet<String>();
		
		try{
			lock.lock();
			SQLiteDatabase db = openSQLiteDatabase();
			Cursor cursor = db.query("account_user", new String[] {"account_id"},
					"account_id IN" + inStr.toString(), null, null, null, null);
			while(cursor.moveToNext()){
				String accountId = cursor.getString(cursor.getColumnIndex("account_id"));
				set.add(accountId);
			}
			cursor.close();
		}catch(Exception e){
			LogUtils.error(e);
		}finally{
			closeSQLiteDatabase();
			lock.unlock();
		}
		return set;
    }
    /**
     * 更新用户积分数据
     * @param user
     */
    public void updateCreditByAccountId(final Account user){
    	if(user != null){
    		SQLiteDatabase db = null;
			try {
				lock.lock();
				db = openSQLiteDatabase();
				db.beginTransaction();
				
				StringBuilder inStr = new StringBuilder("(");
				inStr.append("'").append(escape(user.getAccountId())).append("'");
				inStr.append(")");
				// The query only tests whether a row exists; the selected credit is never read.
				// With no row nothing is written, so no account is created here.
				Cursor cursor = db.query("account_user", new String[]{"credit"},
						"account_id IN" + inStr.toString(), null, null, null, null);
				if(cursor.moveToFirst()){
		    		ContentValues values = new ContentValues();
					values.put("credit", user.getCredit());
		    		db.update("account_user", values, "account_id=?",
		    				new String[]{user.getAccountId()});
				}
				cursor.close();
				db.setTransactionSuccessful();
			}catch(Exception e) {
				LogUtils.error(e);
			} finally {
				if(db != null) db.endTransaction();
				closeSQLiteDatabase();
				lock.unlock();
			}
    	}
    }
    
    /**
     * 更新用户余额数据
     * @param user
     */
    public void updateBalanceByAccountId(final Account user){
    	if(user != null){
    		SQLiteDatabase db = null;
			try {
				lock.lock();
				db = openSQLiteDatabase();
				db.beginTransaction();
				
				StringBuilder inStr = new StringBuilder("(");
				inStr.append("'").append(escape(user.getAccountId())).append("'");
				inStr.append(")");
				Cursor cursor = db.query("account_user", new String[]{"balance"},
						"account_id IN" + inStr.toString(), null, null, null, null);
				// The balance is overwritten with the account's value only when the row exists.
				if(cursor.moveToFirst()){
		    		ContentValues values = new ContentValues();
					values.put("balance", user.getBalance());
		    		db.update("account_user", values, "account_id=?",
		    				new String[]{user.getAccountId()});
				}
				cursor.close();
				db.setTransactionSuccessful();
			}catch(Exception e) {
				LogUtils.error(e);
			} finally {
				if(db != null) db.endTransaction();
				closeSQLiteDatabase();
				lock.unlock();
			}
    	}
    }
    
    /**
     * 更新余额数据
     * @param accountId
     */
    public void addBalanceByAccountId(final String accountId, long money){
    	// Blank ids are ignored without locking or opening the database.
    	if(!Validators.isEmpty(accountId) ){
    		SQLiteDatabase db = null;
			try {
				lock.lock();
				db = openSQLiteDatabase();
				db.beginTransaction();
				
				StringBuilder inStr = new StringBuilder("(");
				inStr.append("'").append(escape(accountId)).append("'");
				inStr.append(")");
				Cursor cursor = db.query("account_user", new String[]{"balance"},
						"account_id IN" + inStr.toString(), null, null, null, null);
				// Reads the stored balance and writes back the sum under the same lock and
				// transaction. For example, a stored 100 plus money 30 stores 130.
				if(cursor.moveToFirst()){
					int totalBalance = cursor.getInt(cursor.getColumnIndex("balance"));
		    		ContentValues values = new ContentValues();
					values.put("balance", totalBalance + money);
		    		db.update("account_user", values, "account_id=?",
		    				new String[]{accountId});
				}
				cursor.close();
				db.setTransactionSuccessful();
			}catch(Exception e) {
				LogUtils.error(e);
			} finally {
				if(db != null) db.endTransaction();
				closeSQLiteDatabase();
				lock.unlock();
			}
    	}
    }
    
    /**
     * 更新余额数据
     * @param accountId
     */
    public void minusBalanceByAccountId(final String accountId, long money){
    	if(!Validators.isEmpty(accountId) ){
    		SQLiteDatabase db = null;
			try {
				lock.lock();
				db = openSQLiteDatabase();
				db.beginTransaction();
				
				StringBuilder inStr = new StringBuilder("(");
				inStr.append("'").append(escape(accountId)).append("'");
				inStr.append(")");
				Cursor cursor = db.query("account_user", new String[]{"balance"},
						"account_id IN" + inStr.toString(), null, null, null, null);
				// Subtracts with no lower bound, so a stored 20 minus money 30 stores -10.
				if(cursor.moveToFirst()){
					int totalBalance = cursor.getInt(cursor.getColumnIndex("balance"));
		    		ContentValues values = new ContentValues();
					values.put("balance", totalBalance - money);
		    		db.update("account_user", values, "account_id=?",
		    				new String[]{accountId});
				}
				cursor.close();
				db.setTransactionSuccessful();
			}catch(Exception e) {
				LogUtils.error(e);
			} finally {
				if(db != null) db.endTransaction();
				closeSQLiteDatabase();
				lock.unlock();
			}
    	}
    }
    
    /**
     * 更新余额数据
     * @param accountId
     */
    public void updateBalanceByAccountId(final String accountId,long money){
    	if(!Validators.isEmpty(accountId) ){
    		SQLiteDatabase db = null;
			try {
				lock.lock();
				db = openSQLiteDatabase();
				db.beginTransaction();
				
				StringBuilder inStr = new StringBuilder("(");
				inStr.append("'").append(escape(accountId)).append("'");
				inStr.append(")");
				Cursor cursor = db.query("account_user", new String[]{"balance"},
						"account_id IN" + inStr.toString(), null, null, null, null);
				// Sets the balance to money outright, unlike the add and minus variants, and still
				// only for an existing row.
				if(cursor.moveToFirst()){
		    		ContentValues values = new ContentValues();
					values.put("balance", money);
		    		db.update("account_user", values, "account_id=?",
		    				new String[]{accountId});
				}
				cursor.close();
				db.setTransactionSuccessful();
			}catch(Exception e) {
				LogUtils.error(e);
			} finally {
				if(db != null) db.endTransaction();
				closeSQLiteDatabase();
				lock.unlock();
			}
    	}
    }
    
    /**
     * 修改用户资料
     * @param user
     */
    public void modifyAccount(final Account user){
    	if(user != null){
    		SQLiteDatabase db = null;
			try {
				lock.lock();
				db = openSQLiteDatabase();
				db.beginTransaction();
				
				StringBuilder inStr = new StringBuilder("(");
				inStr.append("'").append(escape(user.getAccountId())).append("'");
				inStr.append(")");
				// balance is selected only to test that the row exists.
				Cursor cursor = db.query("account_user", new String[]{"balance"},
						"account_id IN" + inStr.toString(), null, null, null, null);
				if(cursor.moveToFirst()){
		    		// Only these four profile fields change; contact fields, balance and credit
		    		// keep their stored values.
		    		ContentValues values = new ContentValues();
					values.put("real_name", user.getRealName());
					values.put("remark", user.getRemark());
					values.put("draw_password", user.getDrawPassword());
					values.put("star_level", user.getStarLevel());
		    		db.update("account_user", values, "account_id=?",
		    				new String[]{user.getAccountId()});
				}
				cursor.close();
				db.setTransactionSuccessful();
			}catch(Exception e) {
				LogUtils.error(e);
			} finally {
				if(db != null) db.endTransaction();
				closeSQLiteDatabase();
				lock.unlock();
			}
    	}
    }

    /**
     * 转义SQL字符串字面量中的单引号，null原样返回
     */
    private static String escape(String value){
    	// Used for every literal placed in an IN clause. Values passed as bound arguments skip
    	// this step.
    	return value == null ? null : value.replace("'", "''");
    }
}
