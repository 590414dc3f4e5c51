// Stands in for the andframe library class MultiRowMapper: maps each row of a query to an object.
package com.selmelia.andframe.bigapple.db.callback;

import android.database.Cursor;

import java.sql.SQLException;

public interface MultiRowMapper<T> {
    T mapRow(Cursor cursor, int rowNum) throws SQLException;
}
