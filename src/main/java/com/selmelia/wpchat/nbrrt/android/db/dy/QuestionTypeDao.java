/*
 * Stores and reads question types, each an id, name and level_code, in the question_type table.
 * Types go in as one batch insert and come back as an id-ordered list, a list without one fixed
 * id, a single row, or a map keyed by id. Every row is built by the inner MMultiRowMapper.
 */
package com.selmelia.wpchat.nbrrt.android.db.dy;

import android.content.Context;
import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MapRowMapper;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.nbrrt.android.entity.dy.QuestionType;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QuestionTypeDao extends BasicDao2 {

    private static final String FIND_QUESTIONTYPE = "SELECT * FROM question_type " + " order by id";

    private static final String FIND_QUESTIONTYPE_NOT_INCLUDE_ALL = "SELECT * FROM question_type WHERE id <> '00000000000000000000000000000000'";

    private static final String FIND_QUESTIONTYPE_BY_ID = "SELECT * FROM question_type WHERE id=?";

    private static final String INSERT_QUESTIONTYPE = "INSERT INTO question_type"
            + "(id, name, level_code) VALUES(?,?,?)";

    public QuestionTypeDao(Context context) {
    }

    /**
     * A plain batch insert with no existence check, so adding a type whose id is already stored is
     * not turned into an update.
     */
    public void addQuestionTypes(List<QuestionType> questionTypeList) {
        if (!Validators.isEmpty(questionTypeList)) {
            ArrayList<Object[]> insertDatasList = new ArrayList<>();
            for (QuestionType questionType : questionTypeList) {
                Object[] datas = new Object[] {questionType.getId(), questionType.getName(), questionType.getLevelCode()};
                insertDatasList.add(datas);
            }
            updateBatch(INSERT_QUESTIONTYPE, insertDatasList);
        }
    }

    public List<QuestionType> getAllQuestionTypes() {
        // Null is passed as the parameter array because the statement has no placeholders.
        return query(FIND_QUESTIONTYPE, null, new MMultiRowMapper());
    }

    /**
     * 查找全部，不包含“全部”这一类
     */
    public List<QuestionType> getQuestionTypesNotIncludeAll() {
        // There is no ORDER BY here, so unlike getAllQuestionTypes the row order is left to the
        // database.
        return query(FIND_QUESTIONTYPE_NOT_INCLUDE_ALL, null, new MMultiRowMapper());
    }

    /**
     * An empty id returns null without running a query.
     */
    public QuestionType getQuestionTypeById(String id) {
        QuestionType result;
        if (Validators.isEmpty(id)) {
            result = null;
        } else {
            result = query(FIND_QUESTIONTYPE_BY_ID, new String[] {id}, new SingleRowMapper<QuestionType>() {
                @Override
                public QuestionType mapRow(Cursor cs) throws SQLException {
                    return new MMultiRowMapper().mapRow(cs, 0);
                }
            });
        }

        return result;
    }

    public Map<String, QuestionType> getId2QuestionTypeMap() {
        // Uses the same id-ordered query as getAllQuestionTypes, keyed by the id column; the row
        // index is passed on to the mapper, which does not use it.
        Map<String, QuestionType> map = query(FIND_QUESTIONTYPE, null, new MapRowMapper<String, QuestionType>() {
            @Override
            public String mapRowKey(Cursor cs, int row) throws SQLException {
                return cs.getString(cs.getColumnIndex("id"));
            }

            public QuestionType mapRowValue(Cursor cs, int row) throws SQLException {
                return new MMultiRowMapper().mapRow(cs, row);
            }
        });

        return map;
    }

    /**
     * Builds a QuestionType from the cursor's current row by reading the id, name and level_code
     * columns by name.
     */
    private class MMultiRowMapper implements MultiRowMapper<QuestionType> {

        public QuestionType mapRow(Cursor cs, int row) throws SQLException {
            QuestionType questionType = new QuestionType();
            questionType.setId(cs.getString(cs.getColumnIndex("id")));
            questionType.setName(cs.getString(cs.getColumnIndex("name")));
            questionType.setLevelCode(cs.getString(cs.getColumnIndex("level_code")));

            return questionType;
        }
    }
}
