/*
 * Stores and reads "new friend" rows in the new_friend table, keyed by the owning account_id and
 * the other party's newfri_account_id. Each public method first returns early, without touching
 * the database, when its key argument or list is empty. The batch methods turn each NewFriend into
 * a parameter array and pass the whole list to a single updateBatch call. The filters in
 * deleteNewFrind and findUnreadCount are built with SqlCreator so that optional conditions can be
 * switched off.
 */
package com.selmelia.wpchat.nbrrt.android.db;

import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.andframe.bigapple.db.helper.SqlCreator;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.nbrrt.android.entity.friend.NewFriend;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 新的朋友Dao<br>
 *
 */
public class NewFriendDao extends BasicDao2 {

	// 删除所有的
	private static final String DELETE_NEWPRIEND = "DELETE FROM new_friend";
	// 插入
	private static final String INSERT_NEWFRIEND = "INSERT INTO new_friend(account_id, newfri_account_id,newfri_phone, state, is_read) VALUES(?,?,?,?,?)";
	// 根据id查询
	private static final String FIND_NEWFRIENDLIST_BY_ACCOUNTID = "SELECT account_id,newfri_account_id,newfri_phone,state,is_read FROM new_friend WHERE account_id=?";

	private static final String DELETE_NEWFRINED_BY_ACCOUNTID_FRIACCOUNTID_BATCH = "DELETE FROM new_friend WHERE account_id=? AND newfri_account_id=?";
	//更新为已读
	private static final String UPDATE_ISREAD_BY_ACCOUNTID = "UPDATE new_friend SET is_read=1 WHERE account_id=?";

	private static final String FIND_NEWFRIENDLIST_COUNT = "SELECT count(*) num FROM new_friend";

	private static final String UPDATE_STATE_BY_ACCOUNTID_NEWFRIACCOUNTID="UPDATE new_friend SET state=? WHERE account_id=? AND newfri_account_id=?";

	public void insertNewFrindBatch(List<NewFriend> newFriendList) {
		if(Validators.isEmpty(newFriendList)){
			return;
		}
		List<Object[]> datasList = new ArrayList<Object[]>();
		for(NewFriend nf : newFriendList) {
			// The array order must match the INSERT_NEWFRIEND placeholders: account, new friend
			// account, phone, state, then is_read.
			Object[] datas = {nf.getAccountId(), nf.getNewFriAccountId(), nf.getNewFriPhone(), nf.getState(), nf.getIsRead()};
			datasList.add(datas);
		}
		updateBatch(INSERT_NEWFRIEND, datasList);
	}

	public void deleteByAccountIdAndNewFriendAcountIdBatch(List<NewFriend> newFriendList) {
		if(Validators.isEmpty(newFriendList)){
			return;
		}
		List<Object[]> datasList = new ArrayList<Object[]>();
		for(NewFriend nf : newFriendList) {
			// There are two values per row, account_id then newfri_account_id, in the order of the
			// DELETE statement's placeholders.
			Object[] datas = {nf.getAccountId(), nf.getNewFriAccountId()};
			datasList.add(datas);
		}
		updateBatch(DELETE_NEWFRINED_BY_ACCOUNTID_FRIACCOUNTID_BATCH, datasList);
	}

	public void deleteNewFrind(String accountId, String newfriAccountId) {
		if(Validators.isEmpty(accountId)){
			return;
		}

		SqlCreator sq = new SqlCreator(DELETE_NEWPRIEND, false);
		sq.and("account_id = ?", accountId, true);
		// The new friend condition gets a false flag when newfriAccountId is empty, the same
		// switch findUnreadCount uses for is_read, so a call with only accountId targets all of
		// that account's rows.
		sq.and("newfri_account_id = ?", newfriAccountId, Validators.isEmpty(newfriAccountId) ? false : true);
		String sql = sq.getSQL();
		update(sql, sq.getArgs());
	}

	public void updateAreadyRead(String accountId) {
		if(Validators.isEmpty(accountId)) {
			return;
		}

		// Marks every row of the account as read at once, whichever new friend it belongs to.
		update(UPDATE_ISREAD_BY_ACCOUNTID, new Object[]{accountId});
	}

	public List<NewFriend> findNewFriendList(String accountId) {
		if(Validators.isEmpty(accountId)) {
			// An empty accountId yields a new empty list rather than null, so callers can iterate
			// without a null check.
			return new ArrayList<NewFriend>();
		}
		return query(FIND_NEWFRIENDLIST_BY_ACCOUNTID, new String[]{accountId}, new MultiRowMapper<NewFriend>() {

			@Override
			public NewFriend mapRow(Cursor rs, int rowIndex) throws SQLException {
				NewFriend nf = new NewFriend();
				// Columns are looked up by name, so their order in the SELECT does not matter, but
				// each name must appear in FIND_NEWFRIENDLIST_BY_ACCOUNTID.
				nf.setAccountId(rs.getString(rs.getColumnIndex("account_id")));
				nf.setNewFriAccountId(rs.getString(rs.getColumnIndex("newfri_account_id")));
				nf.setState(rs.getInt(rs.getColumnIndex("state")));
				nf.setIsRead(rs.getInt(rs.getColumnIndex("is_read")));
				nf.setNewFriPhone(rs.getString(rs.getColumnIndex("newfri_phone")));
				return nf;
			}
		});

	}

	public int findUnreadCount(String accountId , int is_read) {
		int count = 0;

		// An empty accountId returns 0 without running a query.
		if(Validators.isEmpty(accountId)) {
			return count;
		}

		SqlCreator sq = new SqlCreator(FIND_NEWFRIENDLIST_COUNT, false);
		sq.and("account_id=?", accountId, true);
		// is_read为-1时不按已读状态过滤
		sq.and("is_read=?", String.valueOf(is_read), -1 == is_read ? false : true);
		// For example, is_read 0 counts the account's rows whose is_read is 0, while -1 counts all
		// of the account's rows.
		String sql = sq.getSQL();

		count = query(sql, sq.getArgs() , new SingleRowMapper<Integer>() {

			@Override
			public Integer mapRow(Cursor rs) throws SQLException {
				return rs.getInt(rs.getColumnIndex("num"));
			}
		 });
		return count;
	}

	/**
	 *
	 * 更新状态
	 *
	 */
	public void updateState(String accountId,String newFriAccountId,int state) {
		// Both keys are required because the UPDATE matches on the pair; if either is missing, the
		// method returns without changing anything.
		if (Validators.isEmpty(accountId) || Validators.isEmpty(newFriAccountId)) {
			return;
		}

		// The state comes first in the argument array because its placeholder comes before the two
		// WHERE placeholders.
		update(UPDATE_STATE_BY_ACCOUNTID_NEWFRIACCOUNTID, new Object[]{Integer.valueOf(state), accountId, newFriAccountId});
	}
}
