// Stands in for the andframe library class DBHelper: opens the app database and creates it from the app's schema.sql.
package com.selmelia.andframe.bigapple.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/**
 * One database per process, shared by every BasicDao2. The tables come from the resource
 * schema.sql (statements separated by ';', lines starting with "--" are comments); it is run on
 * create and again on upgrade, so it should use CREATE TABLE IF NOT EXISTS.
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String SCHEMA_RESOURCE = "schema.sql";

    private static DBHelper dbHelper;

    private DBHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    /**
     * 初始化数据库，在Application.onCreate中调用；再次调用时换用新的context
     */
    public static synchronized void init(int version, String name, Context context) {
        if (dbHelper != null) {
            dbHelper.close();
        }
        dbHelper = new DBHelper(context, name, version);
    }

    static synchronized SQLiteDatabase getDatabase() {
        if (dbHelper == null) {
            throw new IllegalStateException("DBHelper.init has not been called");
        }
        return dbHelper.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        runSchema(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        runSchema(db);
    }

    private static void runSchema(SQLiteDatabase db) {
        StringBuilder script = new StringBuilder();
        try (InputStream in = DBHelper.class.getClassLoader().getResourceAsStream(SCHEMA_RESOURCE)) {
            if (in == null) {
                throw new IllegalStateException("missing resource " + SCHEMA_RESOURCE);
            }
            Scanner scanner = new Scanner(in, StandardCharsets.UTF_8.name());
            while (scanner.hasNextLine()) {
                String line = scanner.nextLine();
                if (!line.trim().startsWith("--")) {
                    script.append(line).append('\n');
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + SCHEMA_RESOURCE, e);
        }
        for (String statement : script.toString().split(";")) {
            if (statement.trim().length() > 0) {
                db.execSQL(statement);
            }
        }
    }
}
