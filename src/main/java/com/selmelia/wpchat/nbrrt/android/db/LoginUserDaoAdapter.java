/*
 * Keeps saved login accounts in the login_user table, each identified by region_id plus username.
 * Writes delegate to the inherited insert, update and delete helpers. The three reads hold the
 * inherited lock while they open the database and copy each row's columns into a LoginUser, then
 * close and unlock in finally. modify_time drives ordering: modifyLoginUser stamps it with the
 * current time and both list reads sort by it descending, so the most recently modified account
 * comes first. The password and auto-login setters match on username alone, so they change that
 * username in every region.
 */
package com.selmelia.wpchat.nbrrt.android.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.utils.DateUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.nbrrt.android.entity.LoginUser;
import com.selmelia.wpchat.nbrrt.android.util.LogUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LoginUserDaoAdapter extends BasicDao2 {

    /**
     * 添加LoginUser.
     *  
     */
    public void addLoginUser(LoginUser loginUser) {
        if (loginUser != null) {
            // A null user is ignored.
            insert("login_user", null, loginUser.toContentValues());
        }
    }

    /**
     * 删除LoginUser.
     *  
     */
    public void removeLoginUser(String regionId, String username) {
        // The arguments are not checked; whatever region and username are passed are bound as
        // given.
        delete("login_user", "region_id=? AND username=?", new String[] { regionId, username });
    }

    /**
     * 修改登入用户.
     *  
     */
    public void modifyLoginUser(LoginUser user) {
        if (user != null) {
            final ContentValues cv = new ContentValues();
            cv.put("password", user.getPassword());
            // The boolean is stored as-is, and the reads turn it back into true for any non-zero
            // value.
            cv.put("auto_login", user.isAutoLogin());
            // Stamping the current time moves this account to the front of getLoginUsers and
            // getAllLoginUsers.
            cv.put("modify_time", DateUtils.date2StringBySecond(new Date()));
            // The row is found by the region and username carried on the object itself, and only
            // password, auto_login and modify_time change.
            update("login_user", cv, "region_id=? AND username=?", new String[] { user.getRegionId(), user.getUsername() });
        }
    }

    /**
     * 得到LoginUser列表(按修改时间),最新的排在第一个.
     *  
     */
    public List<LoginUser> getLoginUsers(String regionId) {
        List<LoginUser> ret = new ArrayList<LoginUser>();
        try {
            lock.lock();
            final SQLiteDatabase sqLiteDatabase = openSQLiteDatabase();
            // The orderBy argument "modify_time desc" puts the newest entry first.
            final Cursor cursor = sqLiteDatabase.query("login_user", LoginUser.getAllColumns(), "region_id=?", new String[] { regionId }, null, null, "modify_time desc");
            while (cursor.moveToNext()) {
                LoginUser loginUser = new LoginUser();
                loginUser.setRegionId(cursor.getString(cursor.getColumnIndex("region_id")));
                loginUser.setUsername(cursor.getString(cursor.getColumnIndex("username")));
                loginUser.setPassword(cursor.getString(cursor.getColumnIndex("password")));
                // Any non-zero auto_login value reads as true, and only 0 reads as false.
                loginUser.setAutoLogin(cursor.getInt(cursor.getColumnIndex("auto_login")) == 0 ? false : true);
                loginUser.setCreationTime(DateUtils.string2DateTime(cursor.getString(cursor.getColumnIndex("creation_time"))));
                loginUser.setModifyTime(DateUtils.string2DateTime(cursor.getString(cursor.getColumnIndex("modify_time"))));
                loginUser.setAccountCode(cursor.getString(cursor.getColumnIndex("account_code")));
                ret.add(loginUser);
            }
            cursor.close();
        } catch (Exception e) {
            // Errors are logged, and the method returns whatever rows were collected before the
            // failure.
            LogUtils.error(e);
        } finally {
            closeSQLiteDatabase();
            lock.unlock();
        }
        return ret;
    }

    /**
     * 得到LoginUser列表(按修改时间),最新的排在第一个.
     *  
     */
    public List<LoginUser> getAllLoginUsers() {
        List<LoginUser> ret = new ArrayList<LoginUser>();
        try {
            lock.lock();
            final SQLiteDatabase sqLiteDatabase = openSQLiteDatabase();
            // A null selection with null arguments returns accounts from every region.
            final Cursor cursor = sqLiteDatabase.query("login_user", LoginUser.getAllColumns(), null, null, null, null, "modify_time desc");
            while (cursor.moveToNext()) {
                LoginUser loginUser = new LoginUser();
                loginUser.setRegionId(cursor.getString(cursor.getColumnIndex("region_id")));
                loginUser.setUsername(cursor.getString(cursor.getColumnIndex("username")));
                loginUser.setPassword(cursor.getString(cursor.getColumnIndex("password")));
                loginUser.setAutoLogin(cursor.getInt(cursor.getColumnIndex("auto_login")) == 0 ? false : true);
                loginUser.setCreationTime(DateUtils.string2DateTime(cursor.getString(cursor.getColumnIndex("creation_time"))));
                loginUser.setModifyTime(DateUtils.string2DateTime(cursor.getString(cursor.getColumnIndex("modify_time"))));
                loginUser.setAccountCode(cursor.getString(cursor.getColumnIndex("account_code")));
                ret.add(loginUser);
            }
            cursor.close();
        } catch (Exception e) {
            LogUtils.error(e);
        } finally {
            closeSQLiteDatabase();
            lock.unlock();
        }
        return ret;
    }

    /**
     * 得到LoginUser.
     */
    public LoginUser getLoginUser(String regionId, String username) {
        LoginUser loginUser = null;
        try {
            lock.lock();
            final SQLiteDatabase sqLiteDatabase = openSQLiteDatabase();
            final Cursor cursor = sqLiteDatabase.query("login_user", LoginUser.getAllColumns(), "region_id=? AND username=?", new String[] { regionId, username }, null, null,
                    null);
            // Only the first matching row is read; loginUser stays null when nothing matches.
            if (cursor.moveToFirst()) {
                loginUser = new LoginUser();
                loginUser.setRegionId(cursor.getString(cursor.getColumnIndex("region_id")));
                loginUser.setUsername(cursor.getString(cursor.getColumnIndex("username")));
                loginUser.setPassword(cursor.getString(cursor.getColumnIndex("password")));
                loginUser.setAutoLogin(cursor.getInt(cursor.getColumnIndex("auto_login")) == 0 ? false : true);
                loginUser.setCreationTime(DateUtils.string2DateTime(cursor.getString(cursor.getColumnIndex("creation_time"))));
                loginUser.setModifyTime(DateUtils.string2DateTime(cursor.getString(cursor.getColumnIndex("modify_time"))));
                loginUser.setAccountCode(cursor.getString(cursor.getColumnIndex("account_code")));
            }
            cursor.close();
        } catch (Exception e) {
            LogUtils.error(e);
        } finally {
            closeSQLiteDatabase();
            lock.unlock();
        }
        return loginUser;
    }

    /**
     * 删除所有LoginUser信息.
     */
    public void deleteAllLoginUser() {
        // With no where clause and no arguments, every saved login is targeted.
        delete("login_user", null, null);
    }

    /**
     * 修改用户密码.
     */
    public void modifyLoginUserPassword(String username, String password) {
        // An empty password is skipped, but username is not checked.
        if (!Validators.isEmpty(password)) {
            final ContentValues cv = new ContentValues();
            cv.put("password", password);
            // Matching on username alone updates that username's password in every region.
            update("login_user", cv, "username=?", new String[] { username });
        }
    }

    /**
     * 修改用户自动登录信息.
     */
    public void modifyLoginUserAutoLogin(boolean isAutoLogin, String username) {
        final ContentValues cv = new ContentValues();
        // modify_time is left alone here, unlike in modifyLoginUser, so this change does not
        // reorder the lists.
        cv.put("auto_login", isAutoLogin);
        update("login_user", cv, "username=?", new String[] { username });
    }

}
