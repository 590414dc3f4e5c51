/*
 * Keeps the agency table in step with Agency objects and reads rows back as Agency instances. Both
 * write methods follow the same path. They gather the distinct ids of the given agencies and ask
 * the table which of those ids already exist with an IN query. Then they split the input:
 * addOrModifyAgency updates the stored agencies and inserts the rest, while addIfNotExistsAgency
 * inserts only the missing ones. The readers that return whole agencies use the inner
 * MMultiRowMapper, directly or through MSingleRowMapper, so they all fill the same fields.
 */
package com.selmelia.wpchat.nbrrt.android.db.dy;

import android.content.ContentValues;
import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MapRowMapper;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.nbrrt.android.entity.dy.Agency;
import com.selmelia.wpchat.nbrrt.android.util.ArrayUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AgencyDao extends BasicDao2 {

    /**
     * These prefixes stop at IN and carry no list of their own; queryForInSQL receives them
     * together with the id array that completes the clause.
     */
    private static final String FIND_AGENCYID_BY_ID_IN = "SELECT id FROM agency WHERE id IN";
    private static final String FIND_AGENCY_BY_ID_IN = "SELECT * FROM agency WHERE id IN";
    private static final String FIND_AGENCY_BY_ID = "SELECT * FROM agency WHERE id=?";
    /**
     * The sixteen placeholders follow the order of the Object[] built in addOrModifyAgency:
     * fifteen column values, then the id for the WHERE clause. Reordering either side shifts every
     * value into the wrong column.
     */
    private static final String UPDATE_AGENCY_BY_ID = "UPDATE agency SET name=?,public_code=?,open_time=?,picture_url=?,phone=?,description=?,state=?,level_star=?,level_code=?,"
            + "scale=?,creation_time=?,modify_time=?,remark=?,teacher_num=?,answer_num=? WHERE id=?";

    /**
     * Upsert. An agency whose id is already stored has all listed columns rewritten, and any other
     * agency becomes a new row. Example: for ids a, b and c where only b exists, b goes into one
     * batch update and a and c into one batch insert.
     */
    public void addOrModifyAgency(Agency... agencys) {
        if (Validators.isEmpty(agencys)) {
            return;
        }

        // The HashSet collapses repeated ids so each id is listed once in the IN query; agencies
        // with ids a, a and b query only a and b.
        Set<String> idSet = new HashSet<String>();
        for (Agency agency : agencys) {
            idSet.add(agency.getId());
        }
        // 查询出存在的id
        List<String> agencysIdList = queryForInSQL(FIND_AGENCYID_BY_ID_IN, null, ArrayUtils.toArray(idSet), null, new MultiRowMapper<String>() {
            @Override
            public String mapRow(Cursor cs, int rowNum) throws SQLException {
                return cs.getString(cs.getColumnIndex("id"));
            }
        });

        List<Object[]> updateDatas = new ArrayList<Object[]>();
        Set<Agency> insertAgencySet = new HashSet<Agency>();
        for (Agency agency : agencys) {
            // List.contains scans linearly, so this loop costs the number of inputs times the
            // number of ids found.
            if (agencysIdList.contains(agency.getId())) {
                Object[] datas = { agency.getName(), agency.getPublicCode(), agency.getOpenTime(), agency.getPictureUrl(), agency.getPhone(),
                        agency.getDescription(), agency.getState(), agency.getLevelStar(), agency.getLevelCode(), agency.getScale(),
                        agency.getCreationTime(), agency.getModifyTime(), agency.getRemark(), agency.getTeacherNum(), agency.getAnswerNum(), agency.getId() };
                updateDatas.add(datas);
            } else {
                // Membership in this set follows Agency's own equals and hashCode, not the id
                // field.
                insertAgencySet.add(agency);
            }
        }

        // Updates run before inserts, and both batch calls are made even when their list is empty.
        updateBatch(UPDATE_AGENCY_BY_ID, updateDatas);
        List<ContentValues> contentValuesList = new ArrayList<ContentValues>();
        for (Agency agency : insertAgencySet) {
            contentValuesList.add(agency.toContentValues());
        }
        // Inserted columns are whatever Agency.toContentValues fills, which can differ from the
        // column list in UPDATE_AGENCY_BY_ID.
        insertBatch("agency", null, contentValuesList);
    }

    /**
     * 只插入不存在的，对于已经存在的不处理
     * 
     * @param agencys
     */
    public void addIfNotExistsAgency(Agency... agencys) {
        if (Validators.isEmpty(agencys)) {
            return;
        }

        Set<String> idSet = new HashSet<String>();
        for (Agency agency : agencys) {
            idSet.add(agency.getId());
        }
        // 查询出存在的id
        List<String> agencysIdList = queryForInSQL(FIND_AGENCYID_BY_ID_IN, null, ArrayUtils.toArray(idSet), null, new MultiRowMapper<String>() {
            @Override
            public String mapRow(Cursor cs, int rowNum) throws SQLException {
                return cs.getString(cs.getColumnIndex("id"));
            }
        });

        // Holds only agencies whose ids were not found; they are inserted below, and rows already
        // stored are never changed by this method.
        Set<Agency> updateAgencySet = new HashSet<Agency>();
        for (Agency agency : agencys) {
            if (!agencysIdList.contains(agency.getId())) {
                updateAgencySet.add(agency);
            }
        }

        List<ContentValues> contentValuesList = new ArrayList<ContentValues>();
        for (Agency agency : updateAgencySet) {
            contentValuesList.add(agency.toContentValues());
        }
        insertBatch("agency", null, contentValuesList);
    }

    /**
     * 通过id查询agency
     * 
     * @param ids
     * @return
     */
    public Map<String, Agency> findId2AgencyMapById(String... ids) {
        // An empty input returns a new empty map without a query. Otherwise each selected row is
        // keyed by its id column and mapped to a full Agency. A requested id with no row simply
        // has no entry.
        return (Validators.isEmpty(ids) ? new HashMap<String, Agency>() : queryForInSQL(FIND_AGENCY_BY_ID_IN, null, ids, null, new MapRowMapper<String, Agency>() {
            @Override
            public String mapRowKey(Cursor cs, int rowNum) throws SQLException {
                return cs.getString(cs.getColumnIndex("id"));
            }

            @Override
            public Agency mapRowValue(final Cursor cs, int rowNum) throws SQLException {
                // Reuses the multi-row mapper so map values are built like the other agency reads;
                // that mapper never reads the row number.
                return new MMultiRowMapper().mapRow(cs, 0);
            }

        })) ;
    }

    /**
     * 通过id，查询该id是否存在数据库中，存在的id将返回
     * 
     * @param agencyIds
     * @return
     */
    public List<String> findExistAgencyIds(String... agencyIds) {
        // Only the id column of the SELECT * rows is read, so the result is the subset of the
        // given ids that exist. Asking for a and b with only b stored yields [b].
        return Validators.isEmpty(agencyIds) ? new ArrayList<String>() : queryForInSQL(FIND_AGENCY_BY_ID_IN, null, agencyIds, null, new MultiRowMapper<String>() {
            @Override
            public String mapRow(Cursor cs, int rowNum) throws SQLException {
                return cs.getString(cs.getColumnIndex("id"));
            }
        });
    }

    public Agency findAgencyById(String agenctyId) {
        // An empty id returns null without touching the database; otherwise the single-row mapper
        // builds the Agency from the matching row.
        return (!Validators.isEmpty(agenctyId)) ? query(FIND_AGENCY_BY_ID, new String [] { agenctyId }, new MSingleRowMapper()) : null;
    }

    /**
     * Reads columns by name, so it works with SELECT * whatever the column order.
     */
    private class MMultiRowMapper implements MultiRowMapper<Agency> {

        /**
         * Columns are looked up by name, so the order of the SELECT * result does not matter.
         * state, level_star, teacher_num and answer_num are read with getInt, and all other
         * columns are read as strings.
         */
        @Override
        public Agency mapRow(Cursor cs, int rowNum) throws SQLException {
            Agency result = new Agency();
            result.setId(cs.getString(cs.getColumnIndex("id")));
            result.setName(cs.getString(cs.getColumnIndex("name")));
            result.setPublicCode(cs.getString(cs.getColumnIndex("public_code")));
            result.setOpenTime(cs.getString(cs.getColumnIndex("open_time")));
            result.setPictureUrl(cs.getString(cs.getColumnIndex("picture_url")));
            result.setPhone(cs.getString(cs.getColumnIndex("phone")));
            result.setDescription(cs.getString(cs.getColumnIndex("description")));
            result.setState(cs.getInt(cs.getColumnIndex("state")));
            result.setLevelStar(cs.getInt(cs.getColumnIndex("level_star")));
            result.setLevelCode(cs.getString(cs.getColumnIndex("level_code")));
            result.setScale(cs.getString(cs.getColumnIndex("scale")));
            result.setCreationTime(cs.getString(cs.getColumnIndex("creation_time")));
            result.setModifyTime(cs.getString(cs.getColumnIndex("modify_time")));
            result.setRemark(cs.getString(cs.getColumnIndex("remark")));
            result.setTeacherNum(cs.getInt(cs.getColumnIndex("teacher_num")));
            result.setAnswerNum(cs.getInt(cs.getColumnIndex("answer_num")));

            return result;
        }

    }

    /**
     * Delegates to MMultiRowMapper for the cursor's current row; the row number it passes is
     * ignored there.
     */
    private class MSingleRowMapper implements SingleRowMapper<Agency> {
        @Override
        public Agency mapRow(Cursor cs) throws SQLException {
            return new MMultiRowMapper().mapRow(cs, 1);
        }
    }

}
