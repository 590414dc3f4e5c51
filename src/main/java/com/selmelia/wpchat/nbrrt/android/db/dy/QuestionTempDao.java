/*
 * Keeps a per-account staging copy of questions in question_temp, whose columns are those of the
 * question table without to_account_id and to_agency_id. Batches are replaced with
 * addQuestionBatchIfExistsThenDel, read back through the list queries, then have their states
 * updated or are deleted by id or by account. Every statement is scoped by account_id, dates are
 * stored as strings, and every read goes through the inner MMultiRowMapper.
 */
package com.selmelia.wpchat.nbrrt.android.db.dy;

import android.database.Cursor;

import com.dazzle.bigappleui.utils.DateUtils;
import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.nbrrt.android.entity.dy.Question;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 问答临时表
 */
public class QuestionTempDao extends BasicDao2 {

    private static final String FIND_QUESTIONLIST_BY_ID = "SELECT * FROM question_temp WHERE id=? AND account_id=?";
    private static final String FIND_QUESTIONLIST_BY_ACCOUNTID = "SELECT * FROM question_temp WHERE account_id=? ORDER BY creation_time DESC";
    /**
     * A row whose from_account_id is NULL is excluded as well, because a <> comparison with NULL
     * is not true in SQL.
     */
    private static final String FIND_QUESTIONLIST_BY_ACCOUNTID_NOT_OWN = "SELECT * FROM question_temp WHERE account_id=? AND from_account_id<> account_id ORDER BY creation_time DESC";
    /**
     * Fourteen columns; addQuestionBatch builds its arrays in this exact order.
     */
    private static final String INSERT_QUESTION = "INSERT INTO question_temp(id,account_id,from_account_id,text,pic_url,type_id,state,pic_count,creation_time,expired_time,from_account_name,"
            + "amount,account_code,type) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    private static final String DELETE_QUESTION_BY_ID = "DELETE FROM question_temp WHERE id=? AND account_id=?";
    private static final String DELETE_QUESTION_BY_ACCOUNTID = "DELETE FROM question_temp WHERE account_id=?";
    private static final String UPDATE_STATE_BY_ID = "UPDATE question_temp SET state=? WHERE id=? AND account_id=?";

    public void modifyStateById(String id, int state, String accountId) {
        if (!Validators.isEmpty(id) && !Validators.isEmpty(accountId)) {
            update(UPDATE_STATE_BY_ID, new Object[] {state, id, accountId});
        }
    }

    /**
     * 存在，删除后新增.
     */
    public void addQuestionBatchIfExistsThenDel(List<Question> questionList) {
        if (!Validators.isEmpty(questionList)) {
            // Deleting each (id, account id) pair first means that afterwards the table holds only
            // the rows just inserted for those pairs, not old and new copies side by side.
            removeQuestionByIds(questionList);
            addQuestionBatch(questionList);
        }
    }

    /**
     * Inserts every question as a new row in one batch without checking for existing rows;
     * addQuestionBatchIfExistsThenDel is the replacing variant.
     */
    public void addQuestionBatch(List<Question> questionList) {
        if (!Validators.isEmpty(questionList)) {
            List<Object[]> insertDatas = new ArrayList<>();
            for (Question question : questionList) {
                Object[] datas = new Object[] {question.getId(), question.getAccountId(), question.getFromAccountId(), question.getText(), question.getPicUrl(),
                        question.getTypeId(), question.getState(), question.getPicCount(), DateUtils.date2StringBySecond(question.getCreationTime()),
                        DateUtils.date2StringBySecond(question.getExpiredTime()), question.getFromAccountName(), question.getAmount(), question.getAccountCode(),
                        question.getType()};
                insertDatas.add(datas);
            }

            updateBatch(INSERT_QUESTION, insertDatas);
        }
    }

    /**
     * The argument is bound to account_id, so every temp row of that account is removed.
     */
    public void removeQuestionByAccountId(String id) {
        if (!Validators.isEmpty(id)) {
            update(DELETE_QUESTION_BY_ACCOUNTID, new String[] {id});
        }
    }

    public void removeQuestionById(String id, String accountId) {
        if (!Validators.isEmpty(id) && !Validators.isEmpty(accountId)) {
            update(DELETE_QUESTION_BY_ID, new String[] {id, accountId});
        }
    }

    /**
     * One (id, account id) pair per question, taken from each question itself, run as a single
     * delete batch.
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
     * Row order comes from the ORDER BY in the SQL text; an empty account returns a new empty list
     * without a query.
     */
    public List<Question> getQuestionListByAccountId(String accountId) {
        List<Question> result;
        if (!Validators.isEmpty(accountId)) {
            result = query(FIND_QUESTIONLIST_BY_ACCOUNTID, new String[] {accountId}, new MMultiRowMapper());
        } else {
            result = new ArrayList<>();
        }
        return result;
    }

    /**
     * 不是自己的问题
     */
    public List<Question> getQuestionListByAccountIdNotOwn(String accountId) {
        List<Question> result;
        if (!Validators.isEmpty(accountId)) {
            result = query(FIND_QUESTIONLIST_BY_ACCOUNTID_NOT_OWN, new String[] {accountId}, new MMultiRowMapper());
        } else {
            result = new ArrayList<>();
        }
        return result;
    }

    /**
     * Each question supplies its own state and id, but the account is always the accountId
     * argument, not the question's account id; rows that match no pair stay unchanged.
     */
    public void modifyStateByIds(List<Question> questionList, String accountId) {
        if (!Validators.isEmpty(questionList) && !Validators.isEmpty(accountId)) {
            List<Object[]> datasList = new ArrayList<>();
            for (Question question : questionList) {
                Object[] datas = new Object[] {question.getState(), question.getId(), accountId};
                datasList.add(datas);
            }
            updateBatch(UPDATE_STATE_BY_ID, datasList);
        }
    }

    /**
     * Returns null without querying when either argument is empty; otherwise the matched row is
     * built by MMultiRowMapper.
     */
    public Question getQuestionById(String id, String accountId) {
        Question result;
        if (!Validators.isEmpty(id) && !Validators.isEmpty(accountId)) {
            result = query(FIND_QUESTIONLIST_BY_ID, new String[] {id, accountId}, new SingleRowMapper<Question>() {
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

    /**
     * Reads by name, from the cursor's current row, the fourteen columns that INSERT_QUESTION
     * writes, ignoring the row index; to_account_id and to_agency_id are therefore never set on
     * these Question objects.
     */
    private class MMultiRowMapper implements MultiRowMapper<Question> {
        @Override
        public Question mapRow(Cursor cs, int row) throws SQLException {
            Question question = new Question();
            question.setId(cs.getString(cs.getColumnIndex("id")));
            question.setAccountId(cs.getString(cs.getColumnIndex("account_id")));
            question.setFromAccountId(cs.getString(cs.getColumnIndex("from_account_id")));
            question.setText(cs.getString(cs.getColumnIndex("text")));
            question.setPicUrl(cs.getString(cs.getColumnIndex("pic_url")));
            question.setTypeId(cs.getString(cs.getColumnIndex("type_id")));
            question.setState(cs.getInt(cs.getColumnIndex("state")));
            question.setPicCount(cs.getInt(cs.getColumnIndex("pic_count")));
            question.setCreationTime(DateUtils.string2DateTime(cs.getString(cs.getColumnIndex("creation_time"))));
            question.setExpiredTime(DateUtils.string2DateTime(cs.getString(cs.getColumnIndex("expired_time"))));
            question.setFromAccountName(cs.getString(cs.getColumnIndex("from_account_name")));
            question.setAmount(cs.getInt(cs.getColumnIndex("amount")));
            question.setAccountCode(cs.getString(cs.getColumnIndex("account_code")));
            question.setType(cs.getInt(cs.getColumnIndex("type")));

            return question;
        }
    }
}
