// Stands in for the andframe library class BasicDao2: base DAO over the shared database with a shared lock and SQL helpers.
package com.selmelia.andframe.bigapple.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.selmelia.andframe.bigapple.db.callback.MapRowMapper;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.andframe.bigapple.utils.DateUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Every DAO works on the one database opened by DBHelper. The lock is shared by all DAOs and is
 * reentrant; each helper here takes it itself. Errors come out as android.database.SQLException.
 */
public class BasicDao2 {

    /**
     * 为true时打印执行的SQL
     */
    public static boolean DEBUG = false;

    protected static final Lock lock = new ReentrantLock();

    protected SQLiteDatabase openSQLiteDatabase() {
        return DBHelper.getDatabase();
    }

    /**
     * The connection is shared by every DAO and thread, so it stays open.
     */
    protected void closeSQLiteDatabase() {
    }

    protected long insert(String table, String nullColumnHack, ContentValues values) {
        lock.lock();
        try {
            return openSQLiteDatabase().insertOrThrow(table, nullColumnHack, values);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Inserts objects in one transaction; each non-static field becomes the column of its name
     * in snake case (accountId -> account_id).
     */
    protected void insert(String table, Object[] beans) {
        List<ContentValues> valuesList = new ArrayList<ContentValues>();
        for (Object bean : beans) {
            valuesList.add(toContentValues(bean));
        }
        insertBatch(table, null, valuesList);
    }

    protected void insertBatch(String table, String nullColumnHack, List<ContentValues> valuesList) {
        if (valuesList.isEmpty()) {
            return;
        }
        lock.lock();
        try {
            SQLiteDatabase db = openSQLiteDatabase();
            db.beginTransaction();
            try {
                for (ContentValues values : valuesList) {
                    db.insertOrThrow(table, nullColumnHack, values);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            lock.unlock();
        }
    }

    protected int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        lock.lock();
        try {
            return openSQLiteDatabase().update(table, values, whereClause, whereArgs);
        } finally {
            lock.unlock();
        }
    }

    protected int delete(String table, String whereClause, String[] whereArgs) {
        lock.lock();
        try {
            return openSQLiteDatabase().delete(table, whereClause, whereArgs);
        } finally {
            lock.unlock();
        }
    }

    /**
     * 执行INSERT、UPDATE、DELETE语句
     */
    protected void update(String sql) {
        update(sql, new Object[0]);
    }

    /**
     * Runs one INSERT, UPDATE or DELETE statement; Boolean arguments bind as 1 or 0.
     */
    protected void update(String sql, Object[] bindArgs) {
        updateBatch(sql, Collections.singletonList(bindArgs));
    }

    /**
     * Runs the statement once per argument array, all in one transaction.
     */
    protected void updateBatch(String sql, List<Object[]> argsList) {
        if (argsList.isEmpty()) {
            return;
        }
        debug(sql);
        lock.lock();
        try {
            SQLiteDatabase db = openSQLiteDatabase();
            db.beginTransaction();
            try {
                for (Object[] args : argsList) {
                    db.execSQL(sql, toBindArgs(args));
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Maps the first row; null when there is none.
     */
    protected <T> T query(String sql, String[] args, SingleRowMapper<T> mapper) {
        lock.lock();
        try {
            Cursor cursor = rawQuery(sql, args);
            try {
                return cursor.moveToFirst() ? mapper.mapRow(cursor) : null;
            } finally {
                cursor.close();
            }
        } catch (java.sql.SQLException e) {
            throw new SQLException(e.getMessage(), e);
        } finally {
            lock.unlock();
        }
    }

    protected <T> List<T> query(String sql, String[] args, MultiRowMapper<T> mapper) {
        lock.lock();
        try {
            return mapRows(rawQuery(sql, args), mapper);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Keys keep the row order.
     */
    protected <K, V> Map<K, V> query(String sql, String[] args, MapRowMapper<K, V> mapper) {
        lock.lock();
        try {
            Cursor cursor = rawQuery(sql, args);
            try {
                Map<K, V> map = new LinkedHashMap<K, V>();
                while (cursor.moveToNext()) {
                    int rowNum = cursor.getPosition();
                    map.put(mapper.mapRowKey(cursor, rowNum), mapper.mapRowValue(cursor, rowNum));
                }
                return map;
            } finally {
                cursor.close();
            }
        } catch (java.sql.SQLException e) {
            throw new SQLException(e.getMessage(), e);
        } finally {
            lock.unlock();
        }
    }

    protected <T> List<T> query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
            String having, String orderBy, MultiRowMapper<T> mapper) {
        lock.lock();
        try {
            return mapRows(openSQLiteDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy), mapper);
        } finally {
            lock.unlock();
        }
    }

    /**
     * prefixSql ends with IN; the placeholder list for inArgs and then suffixSql (may be null)
     * are appended, and prefixArgs (may be null) are bound before inArgs.
     */
    protected <T> List<T> queryForInSQL(String prefixSql, String[] prefixArgs, String[] inArgs, String suffixSql,
            MultiRowMapper<T> mapper) {
        return query(inSql(prefixSql, inArgs, suffixSql), inArgs(prefixArgs, inArgs), mapper);
    }

    protected <K, V> Map<K, V> queryForInSQL(String prefixSql, String[] prefixArgs, String[] inArgs, String suffixSql,
            MapRowMapper<K, V> mapper) {
        return query(inSql(prefixSql, inArgs, suffixSql), inArgs(prefixArgs, inArgs), mapper);
    }

    private Cursor rawQuery(String sql, String[] args) {
        debug(sql);
        return openSQLiteDatabase().rawQuery(sql, args);
    }

    private static <T> List<T> mapRows(Cursor cursor, MultiRowMapper<T> mapper) {
        try {
            List<T> list = new ArrayList<T>();
            while (cursor.moveToNext()) {
                list.add(mapper.mapRow(cursor, cursor.getPosition()));
            }
            return list;
        } catch (java.sql.SQLException e) {
            throw new SQLException(e.getMessage(), e);
        } finally {
            cursor.close();
        }
    }

    private static String inSql(String prefixSql, String[] inArgs, String suffixSql) {
        StringBuilder sql = new StringBuilder(prefixSql).append(" (");
        for (int i = 0; i < inArgs.length; i++) {
            sql.append(i == 0 ? "?" : ",?");
        }
        sql.append(")");
        if (suffixSql != null) {
            sql.append(" ").append(suffixSql);
        }
        return sql.toString();
    }

    private static String[] inArgs(String[] prefixArgs, String[] inArgs) {
        List<String> args = new ArrayList<String>();
        if (prefixArgs != null) {
            args.addAll(Arrays.asList(prefixArgs));
        }
        args.addAll(Arrays.asList(inArgs));
        return args.toArray(new String[args.size()]);
    }

    private static Object[] toBindArgs(Object[] args) {
        Object[] bindArgs = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            bindArgs[i] = args[i] instanceof Boolean ? (((Boolean) args[i]) ? 1 : 0) : args[i];
        }
        return bindArgs;
    }

    private static ContentValues toContentValues(Object bean) {
        ContentValues values = new ContentValues();
        for (Class<?> c = bean.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                    continue;
                }
                field.setAccessible(true);
                String column = field.getName().replaceAll("([A-Z])", "_$1").toLowerCase(Locale.ENGLISH);
                Object value;
                try {
                    value = field.get(bean);
                } catch (IllegalAccessException e) {
                    throw new SQLException(e.getMessage(), e);
                }
                if (value == null) {
                    values.putNull(column);
                } else if (value instanceof Boolean) {
                    values.put(column, ((Boolean) value) ? 1 : 0);
                } else if (value instanceof Double || value instanceof Float) {
                    values.put(column, ((Number) value).doubleValue());
                } else if (value instanceof Number) {
                    values.put(column, ((Number) value).longValue());
                } else if (value instanceof Date) {
                    values.put(column, DateUtils.date2StringBySecond((Date) value));
                } else {
                    values.put(column, value.toString());
                }
            }
        }
        return values;
    }

    private static void debug(String sql) {
        if (DEBUG) {
            Log.d("BasicDao2", sql);
        }
    }
}
