/*
 * Stores chat message details in msg_detail_dy and reads them back per account, and per session
 * for conversation views. Write methods return early on empty arguments, then hand a fixed
 * statement and its arguments to BasicDao2.update. addDetailDys is the exception: it first queries
 * which ids already exist and inserts only the new messages. Readers build the SELECT with
 * SqlCreator and map rows through MMultiRowMapper. The id and session readers then put a
 * downsampled bitmap into contentObj for image messages, and copy the content into contentObj for
 * voice messages.
 */
package com.selmelia.wpchat.nbrrt.android.db.dy;

import android.database.Cursor;
import android.graphics.Bitmap;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MapRowMapper;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.andframe.bigapple.db.helper.SqlCreator;
import com.selmelia.andframe.bigapple.utils.DateUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.nbrrt.android.entity.dy.MsgDetailDy;
import com.selmelia.wpchat.nbrrt.android.util.ArrayUtils;
import com.selmelia.wpchat.nbrrt.android.util.BitmapDecoderUtils;
import com.selmelia.wpchat.nbrrt.android.util.FileUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.quatenex.weixinserver.entity.MsgType;

public class MsgDetailDyDao extends BasicDao2 {

    /**
     * Every reader uses this column list, and MMultiRowMapper looks up exactly these columns by
     * name. The readers pass it to SqlCreator and add their filters with and(...).
     */
    private static final String FIND_MSGDETAILDY = "SELECT id,session_id,account_id,from_account_id,to_type,to_id,is_out,msg_type,content,"
            + "receive_time,is_readed,is_sent,voice_length FROM msg_detail_dy";
    private static final String FIND_MSGDETAIL_BY_ID_IN = "SELECT id FROM msg_detail_dy WHERE id IN";
    private static final String DELETE_MSGDETAILDY_BY_ACCOUNTID = "DELETE FROM msg_detail_dy WHERE account_id=?";
    private static final String DELETE_MSGDETAILDY_BY_ID = "DELETE FROM msg_detail_dy WHERE id=?";
    private final static String DELETE_MSGDETAILDY_BY_SESSIONID = "DELETE FROM msg_detail_dy WHERE session_id=? AND account_id=?";

    /**
     * The thirteen placeholders match, in order, the Object[] built in addDetailDys.
     */
    private static final String INSERT_MSGDETAILDY = "INSERT INTO msg_detail_dy(id,session_id,account_id,from_account_id,to_type,to_id,"
            + "is_out,msg_type,content,receive_time,is_readed,is_sent,voice_length) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?) ";

    private static final String UPDATE_READED = "UPDATE msg_detail_dy SET is_readed=1 WHERE id=?";
    /**
     * Only msg_type values 1 and 2 in one session of one account are marked read; messages of
     * other types keep their is_readed value.
     */
    private static final String UPDATE_READED_OF_IMGTEXT = "UPDATE msg_detail_dy SET is_readed=1 WHERE session_id=? AND account_id=? AND msg_type IN(1,2)";
    private static final String UPDATE_SENTED = "UPDATE msg_detail_dy SET is_sent=1 WHERE id=?";

    class MSingleRowMapper implements SingleRowMapper<MsgDetailDy> {
        @Override
        public MsgDetailDy mapRow(Cursor cs) throws SQLException {
            // Maps the cursor's current row through the multi-row mapper, whose result does not
            // depend on the row number.
            return new MMultiRowMapper().mapRow(cs, 0);
        }
    }

    class MMultiRowMapper implements MultiRowMapper<MsgDetailDy> {

        @Override
        public MsgDetailDy mapRow(Cursor cs, int rowNum) throws SQLException {
            MsgDetailDy msgDetailDy = new MsgDetailDy();

            msgDetailDy.setSessionId(cs.getString(cs.getColumnIndex("session_id")));
            msgDetailDy.setAccountId(cs.getString(cs.getColumnIndex("account_id")));
            msgDetailDy.setContent(cs.getString(cs.getColumnIndex("content")));
            msgDetailDy.setFromAccountId(cs.getString(cs.getColumnIndex("from_account_id")));
            msgDetailDy.setId(cs.getString(cs.getColumnIndex("id")));
            msgDetailDy.setMsgType(cs.getInt(cs.getColumnIndex("msg_type")));
            // Stored flags become true only when the value equals 1, so 0 or any other number
            // reads as false.
            msgDetailDy.setOut(cs.getInt(cs.getColumnIndex("is_out")) == 1);
            msgDetailDy.setToId(cs.getString(cs.getColumnIndex("to_id")));
            msgDetailDy.setToType(cs.getInt(cs.getColumnIndex("to_type")));
            // receive_time is stored as text. It is parsed here with string2DateTime and written
            // in addDetailDys with date2StringBySecond, so the two formats must stay compatible
            // for rows this class writes.
            msgDetailDy.setReceiveTime(DateUtils.string2DateTime(cs.getString(cs.getColumnIndex("receive_time"))));
            msgDetailDy.setReaded(cs.getInt(cs.getColumnIndex("is_readed")) == 1);
            msgDetailDy.setSent(cs.getInt(cs.getColumnIndex("is_sent")) == 1);
            msgDetailDy.setVoiceLength(cs.getInt(cs.getColumnIndex("voice_length")));

            return msgDetailDy;
        }

    }

    /**
     * Inserts only messages whose id is not yet in the table; a message already stored is skipped,
     * and its row is left unchanged.
     */
    public void addDetailDys(MsgDetailDy... msgDetailDys) {
        if (Validators.isEmpty(msgDetailDys)) {
            return;
        }

        // 先检查id是否存在
        Set<String> idSet = new HashSet<String>();
        for (MsgDetailDy msgDetailDy : msgDetailDys) {
            idSet.add(msgDetailDy.getId());
        }
        // Key and value are both the id. Only containsKey is used below, which gives a hash lookup
        // instead of the list scan the agency code uses.
        Map<String, String> id2id = queryForInSQL(FIND_MSGDETAIL_BY_ID_IN, null, ArrayUtils.toArray(idSet), null, new MapRowMapper<String, String>() {

            @Override
            public String mapRowKey(Cursor cs, int rowNum) throws SQLException {
                return cs.getString(cs.getColumnIndex("id"));
            }

            @Override
            public String mapRowValue(Cursor cs, int rowNum) throws SQLException {
                return cs.getString(cs.getColumnIndex("id"));
            }
        });

        List<Object[]> insertDatas = new ArrayList<Object[]>();
        for (MsgDetailDy msgDetailDy : msgDetailDys) {
            // 如果不存在，就追加，否则，不处理
            if (!id2id.containsKey(msgDetailDy.getId())) {
                // isOut, isReaded and isSent are passed as Java booleans, so how they reach the
                // integer flag columns depends on updateBatch.
                Object[] datas = { msgDetailDy.getId(), msgDetailDy.getSessionId(), msgDetailDy.getAccountId(), msgDetailDy.getFromAccountId(),
                        msgDetailDy.getToType(), msgDetailDy.getToId(), msgDetailDy.isOut(), msgDetailDy.getMsgType(), msgDetailDy.getContent(),
                        DateUtils.date2StringBySecond(msgDetailDy.getReceiveTime()), msgDetailDy.isReaded(), msgDetailDy.isSent(),
                        msgDetailDy.getVoiceLength() };
                insertDatas.add(datas);
            }
        }

        // The INSERT is executed through updateBatch with one Object[] per new message. When every
        // id already exists, the list is empty.
        updateBatch(INSERT_MSGDETAILDY, insertDatas);
    }

    public void modifyMsgReaded(String id) {
        if (Validators.isEmpty(id)) {
            return;
        }

        // An id that matches no row changes nothing, and the result of update is discarded, so the
        // caller cannot tell whether any row was marked.
        update(UPDATE_READED, new String[] { id });
    }

    public void modifyMsgSent(String id) {
        if (Validators.isEmpty(id)) {
            return;
        }

        update(UPDATE_SENTED, new String[] { id });
    }

    public void removeMsg(String id) {
        if (Validators.isEmpty(id)) {
            return;
        }

        // The DELETE statements go through the same update helper as the UPDATE statements.
        update(DELETE_MSGDETAILDY_BY_ID, new String[] { id });
    }

    public void removeMsgsBySessionId(String sessionId, String accountId) {
        if (Validators.isEmpty(sessionId) || Validators.isEmpty(accountId)) {
            return;
        }

        // Both ids are required, so clearing a session removes only that account's messages in it.
        update(DELETE_MSGDETAILDY_BY_SESSIONID, new String[] { sessionId, accountId });
    }

    /**
     * 将会话中全部图片或文本消息标记为已读
     * 
     * @param sessionId
     * @param accountId
     */
    public void modifyMsgReadedOfAllImageOrTextMsgs(String sessionId, String accountId) {
        if (Validators.isEmpty(sessionId) || Validators.isEmpty(accountId)) {
            return;
        }

        update(UPDATE_READED_OF_IMGTEXT, new String[] { sessionId, accountId });
    }

    public List<MsgDetailDy> getMsgDetailDysByAccountId(String accountId) {
        if (Validators.isEmpty(accountId)) {
            return new ArrayList<MsgDetailDy>();
        }

        SqlCreator sqlCreator = new SqlCreator(FIND_MSGDETAILDY, false);
        // Returns every message of the account across sessions. Unlike the other two readers, it
        // leaves contentObj unset for image and voice messages.
        sqlCreator.and("account_id=?", accountId, true);

        return query(sqlCreator.getSQL(), sqlCreator.getArgs(), new MMultiRowMapper());
    }

    public MsgDetailDy getMsgDetailDyById(String id) {
        if (Validators.isEmpty(id)) {
            return null;
        }

        SqlCreator sqlCreator = new SqlCreator(FIND_MSGDETAILDY, false);
        sqlCreator.and("id=?", id, true);
        // The null check below covers a lookup that finds no message, so callers get null instead
        // of a partly filled object.
        MsgDetailDy msgDetailDy = query(sqlCreator.getSQL(), sqlCreator.getArgs(), new MSingleRowMapper());
        if (msgDetailDy == null) {
            return null;
        }

        if (msgDetailDy.getMsgType() == MsgType.IMAGE.getValue()) {
            // 读取图片
            Bitmap bitmap = BitmapDecoderUtils.decodeSampledBitmapFromFile(FileUtils.getChatSmallOrBigPicPath(msgDetailDy.getContent()), 100, 100);
            msgDetailDy.setContentObj(bitmap);
        }
        else if (msgDetailDy.getMsgType() == MsgType.VOICE.getValue()) {
            // Voice messages expose their content string unchanged as contentObj; every other type
            // keeps contentObj unset.
            msgDetailDy.setContentObj(msgDetailDy.getContent());
        }

        return msgDetailDy;
    }

    public void removeAllMsgDetailDyByAccountId(String accountId) {
        if (Validators.isEmpty(accountId)) {
            return;
        }

        // Removes the account's messages in all sessions at once, unlike removeMsgsBySessionId,
        // which clears one session.
        update(DELETE_MSGDETAILDY_BY_ACCOUNTID, new Object[] { accountId });
    }

    public List<MsgDetailDy> getMsgDetailDyListBySessionId(String sessionId, String accountId) {
        if (Validators.isEmpty(sessionId) || Validators.isEmpty(accountId)) {
            return new ArrayList<MsgDetailDy>();
        }

        SqlCreator sqlCreator = new SqlCreator(FIND_MSGDETAILDY, false);
        sqlCreator.and("session_id=?", sessionId, true);
        sqlCreator.and("account_id=?", accountId, true);

        // Bitmaps are decoded one after another on the calling thread for each image message, so
        // the time this method takes grows with the number of images in the session.
        List<MsgDetailDy> list = query(sqlCreator.getSQL(), sqlCreator.getArgs(), new MMultiRowMapper());
        for (MsgDetailDy msgDetailResult : list) {
            if (msgDetailResult.getMsgType() == MsgType.IMAGE.getValue()) {
                // 读取图片
                Bitmap bitmap = BitmapDecoderUtils.decodeSampledBitmapFromFile(FileUtils.getChatSmallOrBigPicPath(msgDetailResult.getContent()), 100, 100);
                msgDetailResult.setContentObj(bitmap);
            }
            else if (msgDetailResult.getMsgType() == MsgType.VOICE.getValue()) {
                msgDetailResult.setContentObj(msgDetailResult.getContent());
            }
        }

        return list;
    }
}
