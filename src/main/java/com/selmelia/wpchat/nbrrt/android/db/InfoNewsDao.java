/*
 * Stores and queries per-account news items in the info_news table, using SQL held in constants
 * and passed to the inherited batch, update and query helpers. Batch insert and batch delete turn
 * each InfoNews into an argument array whose order must match the placeholders of its statement.
 * The single delete and the count query build their WHERE clause with SqlCreator and add optional
 * filters only when the related argument is set. Reads map rows through row-mapper callbacks, and
 * findLastInfoNew reuses the newest-first list to pick the latest item.
 */
package com.selmelia.wpchat.nbrrt.android.db;

import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.andframe.bigapple.db.helper.SqlCreator;
import com.selmelia.andframe.bigapple.utils.DateUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.nbrrt.android.entity.infonews.InfoNews;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class InfoNewsDao extends BasicDao2 {
    /**
     * Placeholder order is account_id, id, title, modify_time, is_read, picture_url;
     * insertInfoNewsBatch builds its arrays in exactly this order.
     */
    public static final String INSERT_INFONEWS_BATCH = "INSERT INTO info_news(account_id,id,title,modify_time,is_read,picture_url) VALUES(?,?,?,?,?,?)";
    public static final String DELETE_INFONEWS_BATCH = "DELETE FROM info_news WHERE account_id=? AND id=?";
    /**
     * Has no WHERE clause of its own; deleteInfoNews appends the account and optional id
     * conditions.
     */
    public static final String DELETE_INFONEWS = "DELETE FROM info_news";
    public static final String FIND_INFONEWS = "SELECT id, title, modify_time, is_read, picture_url FROM info_news WHERE account_id=? ORDER BY modify_time DESC";
    public static final String UPDATE_INFONEWS_ISREAD = "UPDATE info_news SET is_read=? WHERE account_id=?";
    /**
     * The count is aliased as num, and findInfoNewsCount reads it back by that name.
     */
    public static final String FIND_INFONEWS_COUNT = "SELECT count(*) num FROM info_news";

    public void insertInfoNewsBatch(List<InfoNews> infoNewsList) {
        // A null or empty list issues no statement.
        if (!Validators.isEmpty(infoNewsList)) {
            List<Object[]> datasList = new ArrayList<Object[]>();
            for (InfoNews infoNews : infoNewsList) {
                // modify_time is converted to a string with DateUtils.date2StringBySecond before
                // binding, which is the same text form that findInfoNewsList parses back.
                Object[] datas = new Object[] { infoNews.getAccountId(), infoNews.getId(), infoNews.getTitle(), DateUtils.date2StringBySecond(infoNews.getModifyTime()), infoNews.getIsRead(), infoNews.getPictureUrl() };
                datasList.add(datas);
            }
            // All rows go to updateBatch in one call, one argument array per row.
            updateBatch(INSERT_INFONEWS_BATCH, datasList);
        }
    }

    public void deleteInfoNewsBatch(List<InfoNews> infoNewsList) {
        if (!Validators.isEmpty(infoNewsList)) {
            List<Object[]> datasList = new ArrayList<Object[]>();
            for (InfoNews infoNews : infoNewsList) {
                // Matching on both account and id leaves an item with the same id under another
                // account untouched.
                Object[] datas = new Object[] { infoNews.getAccountId(), infoNews.getId() };
                datasList.add(datas);
            }
            updateBatch(DELETE_INFONEWS_BATCH, datasList);
        }
    }

    /**
     * 删除InfoNews
     * 
     * @param username
     * @param id
     *            id=null全删除
     */
    public void deleteInfoNews(String username, String id) {
        // With an empty username nothing runs, so the bare DELETE is never issued without an
        // account filter.
        if (!Validators.isEmpty(username)) {
            SqlCreator sqlCreator = new SqlCreator(DELETE_INFONEWS, false);
            sqlCreator.and("account_id=?", username, true);
            // The id filter is requested only for a non-empty id: with id "42" only that item is
            // deleted, while a null or empty id removes every item of the account.
            sqlCreator.and("id=?", id, !Validators.isEmpty(id));
            update(sqlCreator.getSQL(), sqlCreator.getArgs());
        }
    }

    public void updateInfoNewsIsRead(String username, int isRead) {
        if (!Validators.isEmpty(username)) {
            Object[] args = new Object[] { isRead, username };
            // Argument order follows the placeholders, is_read first and account_id second; every
            // item of the account gets the same flag.
            update(UPDATE_INFONEWS_ISREAD, args);
        }
    }

    public List<InfoNews> findInfoNewsList(String username) {
        List<InfoNews> infoNewsList = new ArrayList<InfoNews>();
        if (!Validators.isEmpty(username)) {
            // An empty username skips the query and returns the empty list created above.
            infoNewsList = query(FIND_INFONEWS, new String[] { username }, new MultiRowMapper<InfoNews>() {
                @Override
                public InfoNews mapRow(Cursor rs, int rowNum) throws SQLException {
                    InfoNews infoNews = new InfoNews();
                    infoNews.setId(rs.getString(rs.getColumnIndex("id")));
                    infoNews.setTitle(rs.getString(rs.getColumnIndex("title")));
                    infoNews.setIsRead(rs.getInt(rs.getColumnIndex("is_read")));
                    // Both the raw text and the parsed Date are kept on the entity.
                    infoNews.setModifyTimeStr(rs.getString(rs.getColumnIndex("modify_time")));
                    infoNews.setModifyTime(DateUtils.string2DateTime(infoNews.getModifyTimeStr()));
                    infoNews.setPictureUrl(rs.getString(rs.getColumnIndex("picture_url")));
                    return infoNews;
                }
            });
        }
        return infoNewsList;
    }

    public InfoNews findLastInfoNew(String username) {
        List<InfoNews> infoNewsList = findInfoNewsList(username);
        if (!Validators.isEmpty(infoNewsList)) {
            // Index 0 is the newest item because FIND_INFONEWS sorts modify_time descending.
            return infoNewsList.get(0);
        }
        // Returns a blank InfoNews rather than null when there are no items, so callers must
        // handle its unset fields.
        return new InfoNews();
    }

    /**
     * 查询InfoNews列表数量
     * 
     * @param username
     * @param isRead
     *            -1全部数量，1已读，0未读
     */
    public int findInfoNewsCount(String username, int isRead) {
        // Stays 0 when username is empty, because no query is made.
        int num = 0;
        if (!Validators.isEmpty(username)) {
            SqlCreator sqlCreator = new SqlCreator(FIND_INFONEWS_COUNT, false);
            sqlCreator.and("account_id=?", username, true);
            // The is_read filter is requested only when isRead is not -1: with isRead 0 the count
            // covers unread items only, and with -1 it covers all of the account's items.
            sqlCreator.and("is_read=?", String.valueOf(isRead), (-1 != isRead));
            num = query(sqlCreator.getSQL(), sqlCreator.getArgs(), new SingleRowMapper<Integer>() {
                @Override
                public Integer mapRow(Cursor rs) throws SQLException {
                    return rs.getInt(rs.getColumnIndex("num"));
                }
            });
        }
        return num;
    }

}
