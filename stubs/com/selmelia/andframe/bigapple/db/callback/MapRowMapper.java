// Stands in for the andframe library class MapRowMapper: maps each row of a query to a key and a value.
package com.selmelia.andframe.bigapple.db.callback;

import android.database.Cursor;

import java.sql.SQLException;

public interface MapRowMapper<K, V> {
    K mapRowKey(Cursor cursor, int rowNum) throws SQLException;

    V mapRowValue(Cursor cursor, int rowNum) throws SQLException;
}
