/*
 * Keeps system parameters as name/value rows in sys_option. addAll inserts a list of SysOption
 * entities, removeAll clears the table, and getValue looks up one value by name.
 */
package com.selmelia.wpchat.nbrrt.android.db;

import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.nbrrt.android.entity.SysOption;

import java.sql.SQLException;
import java.util.List;

/**
 * <ul>
 * <li>系统参数Dao - {@link SysOption}</li>
 * </ul>
 *
 */
public class SysOptionDao extends BasicDao2 {
	
	private static final String DELETE_ALL = "DELETE FROM sys_option";
	
	private static final String FIND_VALUE_BY_NAME = "SELECT value FROM sys_option WHERE name=?";

	public void addAll(List<SysOption> sysOptionList){
		// The list is copied into an Object array of the same length and passed to the framework
		// insert under the table name sys_option.
		insert("sys_option", sysOptionList.toArray(new Object[sysOptionList.size()]));
	}
	
	public void removeAll(){
		update(DELETE_ALL);
	}	
	
	public String getValue(String name) {
		// An empty name returns null without running a query.
		if(Validators.isEmpty(name)){
			return null;
		}
		return query(FIND_VALUE_BY_NAME, new String[]{name}, 
			new SingleRowMapper<String>() {
				@Override
				public String mapRow(Cursor cursor) throws SQLException {
					// Reads only the value column, the single column FIND_VALUE_BY_NAME selects.
					return cursor.getString(cursor.getColumnIndex("value"));
				}
		});
	}
}
