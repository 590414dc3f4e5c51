// Stands in for the andframe library class SingleRowMapper: maps the first row of a query to an object.
package com.selmelia.andframe.bigapple.db.callback;

import android.database.Cursor;

import java.sql.SQLException;

public interface SingleRowMapper<T> {
    T mapRow(Cursor cursor) throws SQLException;
}
