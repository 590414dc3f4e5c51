package com.selmelia.wpchat.nbrrt.android.db.dy;

import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.andframe.bigapple.utils.DateUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.nbrrt.android.entity.dy.MsgListDy;
import com.selmelia.wpchat.nbrrt.android.util.LogUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 调研消息会话数据访问对象
 */
public class MsgListDyDao extends BasicDao2 {

    /**
     * 删除调研消息列表
     */
    private final static String DELETE_MSGLISTDY = "DELETE FROM msg_list_dy WHERE session_id=? AND account_id=?";

    /**
     * 根据用户 ID删除调研消息列表
     */
    private final static String DELETE_MSGLISTDY_BY_ACCOUNTID = "DELETE FROM msg_list_dy WHERE account_id=?";

    /**
     * 删除状态为 0、1、2的调研消息列表
     */
    private final static String DELETE_MSGLISTDY_BY_STATE = "DELETE FROM msg_list_dy WHERE state in (0,1,2) AND account_id=?";

    /**
     * 查询所有调研消息列表
     */
    private final static String FIND_MSGLISTDYS = "SELECT session_id, from_account_id, to_id, to_type, account_id, modify_time, contact_modify_time,  (SELECT count(1) FROM msg_detail_dy d WHERE d.session_id=m.session_id AND d.is_readed=0) unreaded_num, title, state,question_id FROM msg_list_dy m WHERE account_id=? ORDER BY modify_time desc";

    /**
     * 根据用户 ID当前用户发起的调研消息列表
     */
    private final static String FIND_MSGLISTDYS_BY_FROMACCOUNTID = "SELECT session_id, from_account_id, to_id, to_type, account_id, modify_time, contact_modify_time,  (SELECT count(1) FROM msg_detail_dy d WHERE d.session_id=m.session_id AND d.is_readed=0) unreaded_num, title, state,question_id FROM msg_list_dy m WHERE account_id=? AND from_account_id=? ORDER BY modify_time desc";

    /**
     * 根据用户 ID非当前用户发起的调研消息列表
     */
    private final static String FIND_MSGLISTDYS_BY_TOACCOUNTID = "SELECT session_id, from_account_id, to_id, to_type, account_id, modify_time, contact_modify_time,  (SELECT count(1) FROM msg_detail_dy d WHERE d.session_id=m.session_id AND d.is_readed=0) unreaded_num, title, state,question_id FROM msg_list_dy m WHERE account_id=? AND from_account_id<>? ORDER BY modify_time desc";

    /**
     * 根据会话 ID和用户 ID查询调研消息
     */
    public final static String FIND_MSGLISTDY_BY_SESSIONID = "SELECT session_id,from_account_id, to_id,to_type,account_id,title,state,modify_time,contact_modify_time,question_id FROM msg_list_dy WHERE session_id=? AND account_id=?";

    /**
     * 根据会话 ID和用户 ID查询消息接收方 ID
     */
    private final static String FIND_MSGLISTDY_BY_TOACCOUNTTYPE = "SELECT to_id FROM msg_list_dy WHERE session_id=? AND account_id=?";

    /**
     * 新增调研消息列表
     */
    private static final String INSERT_MSGLISTDY = "INSERT INTO msg_list_dy(session_id, from_account_id, to_id,to_type,account_id,title,state,modify_time,contact_modify_time,question_id) VALUES(?,?,?,?,?,?,?,?,?,?)";

    /**
     * 根据会话 ID和用户 ID修改调研消息记录的修改时间
     */
    private static final String UPDATE_MODIFYTIME = "UPDATE msg_list_dy SET modify_time=? WHERE session_id=? AND account_id = ?";

    /**
     * 根据会话 ID和用户 ID修改调研消息列表状态
     */
    private static final String UPDATE_STATE = "UPDATE msg_list_dy SET state=? WHERE session_id=? AND account_id=?";

    /**
     * 根据会话 ID和用户 ID查询调研消息列表记录信息
     */
    public MsgListDy getMsgListDyBySessionId(String sessionId, String accountId) {
        if (Validators.isEmpty(sessionId) || Validators.isEmpty(accountId)) {
            return null;
        }
        // A single row is expected for a session and account pair. The mapping is handed to
        // MMultiRowMapper with row index 0, so this query and the list queries fill the fields the
        // same way.
        MsgListDy rs = query(FIND_MSGLISTDY_BY_SESSIONID, new String[] {sessionId, accountId}, new SingleRowMapper<MsgListDy>() {

            @Override
            public MsgListDy mapRow(Cursor cs) throws SQLException {
                // MMultiRowMapper does not read unreaded_num, which is right because
                // FIND_MSGLISTDY_BY_SESSIONID has no unread subquery. Adding that read without
                // changing the query would make getColumnIndex return -1.
                MMultiRowMapper multiRowMapper = new MMultiRowMapper();
                return multiRowMapper.mapRow(cs, 0);
            }
        });
        return rs;
    }

    /**
     * 批量添加调研消息列表记录
     */
    public void addMsgListDyBatch(List<MsgListDy> msgListDyList) {
        if (Validators.isEmpty(msgListDyList)) {
            return;
        }
        // Each row has 10 values in the column order of INSERT_MSGLISTDY. If that statement
        // changes, this array, addMshListDy and addMsgListDyIfNotExists must change with it.
        List<Object[]> insertDatasList = new ArrayList<Object[]>();
        for (MsgListDy msgListDy : msgListDyList) {
            Object[] datas = new Object[10];
            datas[0] = msgListDy.getSeesionId();
            datas[1] = msgListDy.getFromAccountId();
            datas[2] = msgListDy.getToId();
            datas[3] = msgListDy.getToType();
            datas[4] = msgListDy.getAccountId();
            datas[5] = msgListDy.getTitle();
            datas[6] = msgListDy.getState();
            // A null time becomes the current time, written as a second-precision string.
            // modify_time is compared as text in ORDER BY, so every write must use this same
            // format.
            datas[7] = DateUtils.date2StringBySecond(msgListDy.getModifyTime() == null ?
                new Date() :
                msgListDy.getModifyTime());
            // contact_modify_time falls back to now on its own, apart from modify_time, so the two
            // can differ by the moment each one is built.
            datas[8] = DateUtils.date2StringBySecond(msgListDy.getContactModifyTime() == null ?
                new Date() :
                msgListDy.getContactModifyTime());
            datas[9] = msgListDy.getQuestionId();
            insertDatasList.add(datas);
        }
        // All rows go through a single updateBatch call. No duplicate check is made here, unlike
        // addMsgListDyIfNotExists.
        updateBatch(INSERT_MSGLISTDY, insertDatasList);
    }

    /**
     * 添加一条调研消息列表
     */
    public void addMshListDy(MsgListDy msgListDy) {
        // A null entity is ignored. Null fields inside it are bound as they are, except the two
        // times, which fall back to now.
        if (msgListDy == null) {
            return;
        }
        Object[] datas = new Object[10];
        datas[0] = msgListDy.getSeesionId();
        datas[1] = msgListDy.getFromAccountId();
        datas[2] = msgListDy.getToId();
        datas[3] = msgListDy.getToType();
        datas[4] = msgListDy.getAccountId();
        datas[5] = msgListDy.getTitle();
        datas[6] = msgListDy.getState();
        datas[7] = DateUtils.date2StringBySecond(msgListDy.getModifyTime() == null ? new Date() : msgListDy
            .getModifyTime());
        datas[8] = DateUtils.date2StringBySecond(msgListDy.getContactModifyTime() == null ?
            new Date() :
            msgListDy.getContactModifyTime());
        datas[9] = msgListDy.getQuestionId();
        update(INSERT_MSGLISTDY, datas);
    }

    /**
     * 若调研消息会话记录不存在则添加
     */
    public boolean addMsgListDyIfNotExists(MsgListDy msgListDy) {
        boolean flag = false;
        if (msgListDy == null) {
            return flag;
        }
        // Looks up by session ID and account ID only. A null ID from the entity binds as a null
        // argument, and session_id=NULL matches no row in SQL, so such an entity always goes on to
        // the insert.
        List<MsgListDy> msgListDyList = query(FIND_MSGLISTDY_BY_TOACCOUNTTYPE, new String[] {
            msgListDy.getSeesionId(), msgListDy.getAccountId()}, new MultiRowMapper<MsgListDy>() {

            @Override
            public MsgListDy mapRow(Cursor cs, int rowIndex) throws SQLException {
                MsgListDy msgListDy = new MsgListDy();
                // Stores the column name, not the row's value: getColumnName returns the name at
                // that index, so toId becomes "to_id" for every row. The result is only tested for
                // emptiness below, so only the row count matters here.
                msgListDy.setToId(cs.getColumnName(cs.getColumnIndex("to_id")));
                return msgListDy;
            }
        });
        // The check and the insert are separate statements with no transaction between them, so
        // two callers can both see no row and both insert for the same session and account pair.
        if (Validators.isEmpty(msgListDyList)) {
            try {
                Object[] datas = new Object[10];
                datas[0] = msgListDy.getSeesionId();
                datas[1] = msgListDy.getFromAccountId();
                datas[2] = msgListDy.getToId();
                datas[3] = msgListDy.getToType();
                datas[4] = msgListDy.getAccountId();
                datas[5] = msgListDy.getTitle();
                datas[6] = msgListDy.getState();
                datas[7] = DateUtils.date2StringBySecond(msgListDy.getModifyTime() == null ?
                    new Date() :
                    msgListDy.getModifyTime());
                datas[8] = DateUtils.date2StringBySecond(msgListDy.getContactModifyTime() == null ?
                    new Date() :
                    msgListDy.getContactModifyTime());
                datas[9] = msgListDy.getQuestionId();
                // Exceptions from this insert are logged and swallowed, so callers never see a
                // failed write.
                update(INSERT_MSGLISTDY, datas);
            } catch (Exception e) {
                LogUtils.error(e);
            }
            // The flag is set whenever no row was found, even if the insert above threw and was
            // only logged. true means "no existing row was seen", not "a row was written".
            flag = true;
        }
        return flag;
    }

    /**
     * 修改调研消息会话记录修改时间
     */
    public void modifyModifyTime(String sessionId, String accountId, Date date) {
        // A null date is a no-op rather than clearing the time. The stored value is
        // second-precision text, so sub-second parts are lost.
        if (Validators.isEmpty(sessionId) || Validators.isEmpty(accountId) || date == null) {
            return;
        }
        update(UPDATE_MODIFYTIME, new Object[] {DateUtils.date2StringBySecond(date), sessionId, accountId});
    }

    /**
     * 修改调研消息会话记录状态
     *
     * @param state     消息记录状态
     * @param sessionId 会话 ID
     * @param accountId 用户 ID
     */
    public void modifyState(int state, String sessionId, String accountId) {
        if (Validators.isEmpty(sessionId) || Validators.isEmpty(accountId)) {
            return;
        }
        // state is stored without range checks. removeMsgListDyByState later deletes only rows
        // with state 0, 1 or 2.
        update(UPDATE_STATE, new Object[] {state, sessionId, accountId});
    }

    /**
     * 根据会话 ID和用户 ID移除调研消息会话记录
     */
    public void removeMsgListDy(String sessionId, String accountId) {
        if (Validators.isEmpty(sessionId) || Validators.isEmpty(accountId)) {
            return;
        }
        // Deletes only the list row. Matching rows in msg_detail_dy are left in place.
        update(DELETE_MSGLISTDY, new Object[] {sessionId, accountId});
    }

    /**
     * 删除状态为 0、1、2的调研消息会话记录
     */
    public void removeMsgListDyByState(String accountId) {
        if (Validators.isEmpty(accountId)) {
            return;
        }
        // Rows whose state is outside 0, 1 and 2 are kept for this account.
        update(DELETE_MSGLISTDY_BY_STATE, new Object[] {accountId});
    }

    /**
     * 根据用户 ID删除调研消息会话记录
     */
    public void removeAllMsgListByAcccountId(String accountId) {
        if (Validators.isEmpty(accountId)) {
            return;
        }
        // Removes every session list row for the account, whatever its state.
        update(DELETE_MSGLISTDY_BY_ACCOUNTID, new Object[] {accountId});
    }

    /**
     * 根据用户 ID获取用户的所有调研消息会话记录列表
     */
    public List<MsgListDy> getMsgListDys(String accountId) {
        // accountId is not checked here, unlike the write methods. Rows come newest first by
        // modify_time, and each row carries an unread count from the msg_detail_dy subquery.
        List<MsgListDy> msgListDyList = query(FIND_MSGLISTDYS, new String[] {accountId},
            new MultiRowMapper<MsgListDy>() {

                @Override
                public MsgListDy mapRow(Cursor cs, int rowIndex) throws SQLException {
                    MsgListDy msgListDy = new MsgListDy();
                    msgListDy.setSeesionId(cs.getString(cs.getColumnIndex("session_id")));
                    msgListDy.setFromAccountId(cs.getString(cs.getColumnIndex("from_account_id")));
                    msgListDy.setAccountId(cs.getString(cs.getColumnIndex("account_id")));
                    msgListDy.setToId(cs.getString(cs.getColumnIndex("to_id")));
                    msgListDy.setToType(cs.getInt(cs.getColumnIndex("to_type")));
                    msgListDy
                        .setModifyTime(DateUtils.string2DateTime(cs.getString(cs.getColumnIndex("modify_time"))));
                    msgListDy.setContactModifyTime(DateUtils.string2DateTime(cs.getString(cs
                        .getColumnIndex("contact_modify_time"))));
                    msgListDy.setUnreadedNum(cs.getInt(cs.getColumnIndex("unreaded_num")));
                    msgListDy.setTitle(cs.getString(cs.getColumnIndex("title")));
                    msgListDy.setState(cs.getInt(cs.getColumnIndex("state")));
                    msgListDy.setQuestionId(cs.getString(cs.getColumnIndex("question_id")));

                    return msgListDy;
                }
            });
        return msgListDyList;
    }

    /**
     * 根据用户 ID获取当前用户发起调研消息列表记录
     */
    public List<MsgListDy> getMsgListDysByFromAccountId(String accountId) {
        // accountId is bound twice: once for account_id (the owner of the local rows) and once for
        // from_account_id, so only sessions this user started are returned.
        List<MsgListDy> msgListDyList = query(FIND_MSGLISTDYS_BY_FROMACCOUNTID, new String[] {accountId, accountId},
            new MultiRowMapper<MsgListDy>() {

                @Override
                public MsgListDy mapRow(Cursor cs, int rowIndex) throws SQLException {
                    MsgListDy msgListDy = new MsgListDy();
                    msgListDy.setSeesionId(cs.getString(cs.getColumnIndex("session_id")));
                    msgListDy.setFromAccountId(cs.getString(cs.getColumnIndex("from_account_id")));
                    msgListDy.setAccountId(cs.getString(cs.getColumnIndex("account_id")));
                    msgListDy.setToId(cs.getString(cs.getColumnIndex("to_id")));
                    msgListDy.setToType(cs.getInt(cs.getColumnIndex("to_type")));
                    msgListDy
                        .setModifyTime(DateUtils.string2DateTime(cs.getString(cs.getColumnIndex("modify_time"))));
                    msgListDy.setContactModifyTime(DateUtils.string2DateTime(cs.getString(cs
                        .getColumnIndex("contact_modify_time"))));
                    msgListDy.setUnreadedNum(cs.getInt(cs.getColumnIndex("unreaded_num")));
                    msgListDy.setTitle(cs.getString(cs.getColumnIndex("title")));
                    msgListDy.setState(cs.getInt(cs.getColumnIndex("state")));

                    msgListDy.setQuestionId(cs.getString(cs.getColumnIndex("question_id")));
                    return msgListDy;
                }
            });
        return msgListDyList;
    }

    /**
     * 根据用户 ID获取用户接收到的调研消息列表记录
     */
    public List<MsgListDy> getMsgListDysByToAccountId(String accountId) {
        // The same accountId fills both parameters, and from_account_id<> keeps sessions someone
        // else started. A row whose from_account_id is NULL matches neither this query nor the
        // "from" query.
        List<MsgListDy> msgListDyList = query(FIND_MSGLISTDYS_BY_TOACCOUNTID, new String[] {accountId, accountId},
            new MultiRowMapper<MsgListDy>() {

                @Override
                public MsgListDy mapRow(Cursor cs, int rowIndex) throws SQLException {
                    MsgListDy msgListDy = new MsgListDy();
                    msgListDy.setSeesionId(cs.getString(cs.getColumnIndex("session_id")));
                    msgListDy.setFromAccountId(cs.getString(cs.getColumnIndex("from_account_id")));
                    msgListDy.setAccountId(cs.getString(cs.getColumnIndex("account_id")));
                    msgListDy.setToId(cs.getString(cs.getColumnIndex("to_id")));
                    msgListDy.setToType(cs.getInt(cs.getColumnIndex("to_type")));
                    msgListDy
                        .setModifyTime(DateUtils.string2DateTime(cs.getString(cs.getColumnIndex("modify_time"))));
                    msgListDy.setContactModifyTime(DateUtils.string2DateTime(cs.getString(cs
                        .getColumnIndex("contact_modify_time"))));
                    msgListDy.setUnreadedNum(cs.getInt(cs.getColumnIndex("unreaded_num")));
                    msgListDy.setTitle(cs.getString(cs.getColumnIndex("title")));
                    msgListDy.setState(cs.getInt(cs.getColumnIndex("state")));
                    msgListDy.setQuestionId(cs.getString(cs.getColumnIndex("question_id")));
                    return msgListDy;
                }
            });
        return msgListDyList;
    }

    /**
     * 调研消息会话多行映射器
     */
    private class MMultiRowMapper implements MultiRowMapper<MsgListDy> {

        @Override
        public MsgListDy mapRow(Cursor cs, int rowIndex) throws SQLException {
            // Reads by column name, so the SELECT must alias every column used here. A missing one
            // yields index -1 and the Cursor getter fails.
            MsgListDy msgListDy = new MsgListDy();
            msgListDy.setSeesionId(cs.getString(cs.getColumnIndex("session_id")));
            msgListDy.setFromAccountId(cs.getString(cs.getColumnIndex("from_account_id")));
            msgListDy.setAccountId(cs.getString(cs.getColumnIndex("account_id")));
            msgListDy.setToId(cs.getString(cs.getColumnIndex("to_id")));
            msgListDy.setToType(cs.getInt(cs.getColumnIndex("to_type")));
            // Times are parsed back from the second-precision strings written by
            // DateUtils.date2StringBySecond.
            msgListDy.setModifyTime(DateUtils.string2DateTime(cs.getString(cs.getColumnIndex("modify_time"))));
            msgListDy.setContactModifyTime(DateUtils.string2DateTime(cs.getString(cs
                .getColumnIndex("contact_modify_time"))));
            msgListDy.setTitle(cs.getString(cs.getColumnIndex("title")));
            msgListDy.setState(cs.getInt(cs.getColumnIndex("state")));
            msgListDy.setQuestionId(cs.getString(cs.getColumnIndex("question_id")));
            return msgListDy;
        }
    }
}
