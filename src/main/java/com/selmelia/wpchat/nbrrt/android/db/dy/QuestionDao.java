/*
 * Reads and writes rows of the question table one account at a time: every statement binds
 * account_id, so the same question id can exist under several accounts. Writers turn a Question
 * into a positional parameter array whose order must match the INSERT column list. Readers send
 * every cursor row through the inner MMultiRowMapper, so a new column needs edits in both places.
 * Dates are stored as strings written with DateUtils.date2StringBySecond and parsed back with
 * string2DateTime. Helpers such as addQuestionInNotExists and addOrModifyQuestion first look a row
 * up by id, then insert or update it.
 */
package com.selmelia.wpchat.nbrrt.android.db.dy;

import android.database.Cursor;

import com.dazzle.bigappleui.utils.DateUtils;
import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MapRowMapper;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.nbrrt.android.entity.dy.Question;
import com.selmelia.wpchat.nbrrt.android.util.LogUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class QuestionDao extends BasicDao2 {

    private static final String FIND_QUESTION_BY_ID = "SELECT * FROM question WHERE id=? AND account_id=?";
    /**
     * The list queries end in an open "state IN", so the state values go to queryForInSQL as a
     * separate array, apart from the base parameters and the ORDER BY suffix.
     */
    private static final String FIND_QUESTIONLIST_BY_ACCOUNTID = "SELECT * FROM question WHERE account_id=? AND state IN";
    private static final String FIND_QUESTIONLIST_BY_ACCOUNTID_AND_TYPE = "SELECT * FROM question WHERE account_id=? AND type=? AND state IN";
    private static final String FIND_QUESTIONLIST_BY_FROMACCOUNTID = "SELECT * FROM question WHERE account_id=? AND from_account_id=? AND state IN";
    /**
     * Sixteen placeholders; addQuestion and batchAddQuestion must build their arrays in exactly
     * this column order.
     */
    private static final String INSERT_QUESTION = "INSERT INTO question(id,account_id,from_account_id,text,pic_url,type_id,state,pic_count,creation_time,expired_time,to_account_id,from_account_name,amount,account_code,type,to_agency_id) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    private static final String FIND_QUESTION_BY_IDS_IN = "SELECT * FROM question WHERE account_id=? AND id IN";
    /**
     * The new state's placeholder comes first, then the account and the old state, so callers bind
     * readedState before unreadState.
     */
    private static final String UPDATE_UNREAD_TO_READED_BY_ACCOUNTID = "UPDATE question SET state=? WHERE account_id=? AND state=?";
    private static final String UPDATE_UNREAD_TO_READED_BY_ACCOUNTID_AND_TYPE = "UPDATE question SET state=? WHERE account_id=? AND state=? AND type=?";
    private static final String UPDATE_STATE_AND_TOACCOUNTID_BY_ID = "UPDATE question SET state=?,to_account_id=? WHERE id=? AND account_id=?";
    private static final String UPDATE_STATE_AND_CREATIONTIME_BY_ID = "UPDATE question SET state=?,creation_time=? WHERE id=? AND account_id=?";
    private static final String UPDATE_STATE_BY_ID = "UPDATE question SET state=? WHERE id=? AND account_id=?";
    private static final String DELETE_QUESTION_BY_ID = "DELETE FROM question WHERE id=? AND account_id=?";
    /**
     * The states 0 and 1 are fixed in the SQL text rather than bound, so only the account id is
     * passed.
     */
    private static final String DELETE_QUESTION_BY_STATE = "DELETE FROM question WHERE state in(0,1) AND account_id=?";
    private static final String UPDATE_QUESTION_TOACCOUNTID = "UPDATE question SET to_account_id=? WHERE id=? AND account_id=?";

    /**
     * Nothing runs when id or accountId is empty; toAccountId itself is not checked before being
     * bound.
     */
    public void modifyQuestionToAccountId(String toAccountId, String id, String accountId) {
        if (!Validators.isEmpty(id) && !Validators.isEmpty(accountId)) {
            update(UPDATE_QUESTION_TOACCOUNTID, new Object[] {toAccountId, id, accountId});
        }
    }

    /**
     * Moves every row of the account that is in unreadState to readedState in one statement; for
     * example, unread 0 and readed 1 turn all rows in state 0 into 1 and leave other states alone.
     */
    public void modifyUnreadToReadedByAccountId(String accountId, int unreadState, int readedState) {
        if (!Validators.isEmpty(accountId)) {
            update(UPDATE_UNREAD_TO_READED_BY_ACCOUNTID, new Object[] {readedState, accountId, unreadState});
        }
    }

    /**
     * Same as modifyUnreadToReadedByAccountId but limited to one type; the bind order readedState,
     * accountId, unreadState, type follows the placeholders.
     */
    public void modifyUnreadToReadedByAccountIdAndType(String accountId, int unreadState, int readedState, int type) {
        if (!Validators.isEmpty(accountId)) {
            update(UPDATE_UNREAD_TO_READED_BY_ACCOUNTID_AND_TYPE, new Object[] {readedState, accountId, unreadState, type});
        }
    }

    public void modifyStateById(String id, int state, String accountId) {
        if (!Validators.isEmpty(accountId) && !Validators.isEmpty(id)) {
            update(UPDATE_STATE_BY_ID, new Object[] {state, id, accountId});
        }
    }

    /**
     * The creation time is stored in its date2StringBySecond string form; a null date makes the
     * call a no-op, as does an empty id or account.
     */
    public void modifyStateAndCreationTimeById(String id, int state, Date creationTime, String accountId) {
        if (!Validators.isEmpty(id) && creationTime != null && !Validators.isEmpty(accountId)) {
            update(UPDATE_STATE_AND_CREATIONTIME_BY_ID, new Object[] {state, DateUtils.date2StringBySecond(creationTime), id, accountId});
        }
    }

    public void removeQuestionById(String id, String accountId) {
        if (!Validators.isEmpty(id) && !Validators.isEmpty(accountId)) {
            update(DELETE_QUESTION_BY_ID, new String[] {id, accountId});
        }
    }

    /**
     * 删除状态为0或1的问题
     */
    public void removeQuestionByState(String accountId) {
        if (!Validators.isEmpty(accountId)) {
            update(DELETE_QUESTION_BY_STATE, new String[] {accountId});
        }
    }

    /**
     * Deletes each question by its own id and account id in one batch, one parameter pair per
     * question.
     */
    public void removeQuestionByIds(List<Question> questionList) {
        if (!Validators.isEmpty(questionList)) {
            List<Object[]> insertDatas = new ArrayList<>();
            for (Question q : questionList) {
                Object[] datas = new Object[] {q.getId(), q.getAccountId()};
                insertDatas.add(datas);
            }
            updateBatch(DELETE_QUESTION_BY_ID, insertDatas);
        }
    }

    /**
     * Inserts one row; any exception thrown while building or running the insert is logged through
     * LogUtils and not rethrown, so callers get no signal that the row was not written.
     */
    public void addQuestion(Question question) {
        if (question != null) {

            try {
                update(INSERT_QUESTION, new Object[] {question.getId(), question.getAccountId(), question.getFromAccountId(), question.getText(), question.getPicUrl(),
                        question.getTypeId(), question.getState(), question.getPicCount(), DateUtils.date2StringBySecond(question.getCreationTime()),
                        DateUtils.date2StringBySecond(question.getExpiredTime()), question.getToAccountId(), question.getFromAccountName(), question.getAmount(),
                        question.getAccountCode(), question.getType(), question.getToAgencyId()});
            } catch (Exception e) {
                LogUtils.error(e);
            }
        }
    }

    /**
     * Builds one parameter array per question in the same column order as addQuestion and runs
     * them all as one batch; an exception from the batch is logged, not rethrown.
     */
    public void batchAddQuestion(List<Question> questionList) {
        if (!Validators.isEmpty(questionList)) {
            ArrayList<Object[]> insertDatasList = new ArrayList<>();
            for (Question question : questionList) {
                Object[] datas = new Object[] {question.getId(), question.getAccountId(), question.getFromAccountId(), question.getText(), question.getPicUrl(),
                        question.getTypeId(), question.getState(), question.getPicCount(), DateUtils.date2StringBySecond(question.getCreationTime()),
                        DateUtils.date2StringBySecond(question.getExpiredTime()), question.getToAccountId(), question.getFromAccountName(), question.getAmount(),
                        question.getAccountCode(), question.getType(), question.getToAgencyId()};
                insertDatasList.add(datas);
            }

            try {
                updateBatch(INSERT_QUESTION, insertDatasList);
            } catch (Exception e) {
                LogUtils.error(e);
            }
        }
    }

    /**
     * Inserts only when getQuestionById returns null for the question's own id and account id; if
     * a row exists it is left untouched, so differing fields in the argument are not stored.
     */
    public void addQuestionInNotExists(Question question) {
        if (question != null) {

            Question temp = getQuestionById(question.getId(), question.getAccountId());
            if (temp == null) {
                addQuestion(question);
            }
        }
    }

    /**
     * When a row exists, only state and to_account_id are refreshed and the other columns keep
     * their stored values. The existence check uses the question's own account id, while the
     * update's WHERE clause uses the accountId argument.
     */
    public void addOrModifyQuestion(Question question, String accountId) {
        if (question != null) {
            Question temp = getQuestionById(question.getId(), question.getAccountId());
            if (temp == null) {
                addQuestion(question);
            } else {
                update(UPDATE_STATE_AND_TOACCOUNTID_BY_ID, new Object[] {question.getState(), question.getToAccountId(), question.getId(), accountId});
            }
        }
    }

    /**
     * Each state Integer becomes its string form, e.g. states 0 and 2 give {"0","2"} for the IN
     * list, and rows come back sorted by creation_time descending. An empty account or an empty
     * state list returns a new mutable empty list without touching the database.
     */
    public List<Question> getQuestionListByAccountId(String accountId, Integer... state) {
        List<Question> result;
        if (!Validators.isEmpty(accountId) && !Validators.isEmpty(state)) {
            String[] stateStrs = new String[state.length];
            int i = 0;
            for (Integer stateInt : state) {
                stateStrs[i++] = String.valueOf(stateInt);
            }

            result = queryForInSQL(FIND_QUESTIONLIST_BY_ACCOUNTID, new String[] {accountId}, stateStrs, "ORDER BY creation_time DESC", new MMultiRowMapper());
        } else {
            result = new ArrayList<>();
        }
        return result;
    }

    /**
     * Like getQuestionListByAccountId with an extra type filter; the int type is bound as its
     * string form next to the account id.
     */
    public List<Question> getQuestionListByAccountIdAndType(String accountId, int type, Integer... state) {
        List<Question> result;
        if (!Validators.isEmpty(accountId) && !Validators.isEmpty(state)) {
            String[] stateStrs = new String[state.length];
            int i = 0;
            for (Integer stateInt : state) {
                stateStrs[i++] = String.valueOf(stateInt);
            }

            result = queryForInSQL(FIND_QUESTIONLIST_BY_ACCOUNTID_AND_TYPE, new String[] {accountId, String.valueOf(type)}, stateStrs, "ORDER BY creation_time DESC",
                    new MMultiRowMapper());
        } else {
            result = new ArrayList<>();
        }
        return result;
    }

    /**
     * Results are keyed by the id column, so ids that match no row are simply absent. An empty
     * account or id list yields Collections.emptyMap(), which is immutable, so callers must not
     * add to it.
     */
    public Map<String, Question> getId2QuestionMapByIds(String accountId, String... ids) {
        Map<String, Question> result;
        if (!Validators.isEmpty(accountId) && !Validators.isEmpty(ids)) {
            result = queryForInSQL(FIND_QUESTION_BY_IDS_IN, new String[] {accountId}, ids, null, new MapRowMapper<String, Question>() {
                @Override
                public String mapRowKey(Cursor cs, int row) throws SQLException {
                    return cs.getString(cs.getColumnIndex("id"));
                }

                @Override
                public Question mapRowValue(Cursor cs, int row) throws SQLException {
                    // The row index does not matter here, because MMultiRowMapper reads only the
                    // cursor's current position.
                    return new MMultiRowMapper().mapRow(cs, 0);
                }
            });
        } else {
            result = Collections.emptyMap();
        }
        return result;
    }

    /**
     * Returns null without querying when either argument is empty; addQuestionInNotExists and
     * addOrModifyQuestion treat any null result as "not stored".
     */
    public Question getQuestionById(String id, String accountId) {
        Question result;
        if (!Validators.isEmpty(id) && !Validators.isEmpty(accountId)) {
            result = query(FIND_QUESTION_BY_ID, new String[] {id, accountId}, new SingleRowMapper<Question>() {
                @Override
                public Question mapRow(Cursor cs) throws SQLException {
                    return new MMultiRowMapper().mapRow(cs, 0);
                }
            });
        } else {
            result = null;
        }
        return result;
    }

    public List<Question> getQuestionByFromAccountId(String accountId, String type, Integer... state) {
        List<Question> result;
        if (!Validators.isEmpty(accountId) && !Validators.isEmpty(state)) {
            String[] stateStrs = new String[state.length];
            int i = 0;
            for (Integer stateInt : state) {
                stateStrs[i++] = String.valueOf(stateInt);
            }

            // Both account_id and from_account_id are bound to accountId, so only questions the
            // account itself sent are returned, in the given states, by creation_time descending.
            result = queryForInSQL(FIND_QUESTIONLIST_BY_FROMACCOUNTID, new String[] {accountId, accountId}, stateStrs, "ORDER BY creation_time DESC", new MMultiRowMapper());
        } else {
            result = new ArrayList<>();
        }
        return result;
    }

    /**
     * Maps the cursor's current row to a Question, looking up each column by name and ignoring the
     * row argument. It reads all sixteen columns that INSERT_QUESTION writes, with state,
     * pic_count, amount and type read as ints.
     */
    private class MMultiRowMapper implements MultiRowMapper<Question> {
        @Override
        public Question mapRow(Cursor cs, int row) throws SQLException {
            Question question = new Question();
            question.setId(cs.getString(cs.getColumnIndex("id")));
            question.setAccountId(cs.getString(cs.getColumnIndex("account_id")));
            question.setText(cs.getString(cs.getColumnIndex("text")));
            question.setPicUrl(cs.getString(cs.getColumnIndex("pic_url")));
            question.setTypeId(cs.getString(cs.getColumnIndex("type_id")));
            question.setState(cs.getInt(cs.getColumnIndex("state")));
            question.setPicCount(cs.getInt(cs.getColumnIndex("pic_count")));
            // Dates come back from their stored string form, so the parse format has to match what
            // date2StringBySecond writes.
            question.setCreationTime(DateUtils.string2DateTime(cs.getString(cs.getColumnIndex("creation_time"))));
            question.setExpiredTime(DateUtils.string2DateTime(cs.getString(cs.getColumnIndex("expired_time"))));
            question.setToAccountId(cs.getString(cs.getColumnIndex("to_account_id")));
            question.setFromAccountId(cs.getString(cs.getColumnIndex("from_account_id")));
            question.setFromAccountName(cs.getString(cs.getColumnIndex("from_account_name")));
            question.setAmount(cs.getInt(cs.getColumnIndex("amount")));
            question.setAccountCode(cs.getString(cs.getColumnIndex("account_code")));
            question.setType(cs.getInt(cs.getColumnIndex("type")));
            question.setToAgencyId(cs.getString(cs.getColumnIndex("to_agency_id")));

            return question;
        }
    }
}
