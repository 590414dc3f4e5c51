// Stands in for the andframe library class SqlCreator: appends optional AND conditions and their arguments to a base statement.
package com.selmelia.andframe.bigapple.db.helper;

import java.util.ArrayList;
import java.util.List;

public class SqlCreator {

    private final StringBuilder sql;
    private final List<String> args = new ArrayList<String>();
    private boolean hasWhere;

    /**
     * @param hasWhere 基础语句是否已带WHERE；为false时第一个条件以WHERE接上，其余以AND接上
     */
    public SqlCreator(String baseSql, boolean hasWhere) {
        this.sql = new StringBuilder(baseSql);
        this.hasWhere = hasWhere;
    }

    /**
     * Appends the condition and its argument only when include is true.
     */
    public void and(String condition, String arg, boolean include) {
        if (!include) {
            return;
        }
        sql.append(hasWhere ? " AND " : " WHERE ").append(condition);
        hasWhere = true;
        args.add(arg);
    }

    public String getSQL() {
        return sql.toString();
    }

    public String[] getArgs() {
        return args.toArray(new String[args.size()]);
    }
}
