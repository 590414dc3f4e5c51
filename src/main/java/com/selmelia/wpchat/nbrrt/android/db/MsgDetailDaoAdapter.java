/*
 * Reads and writes chat message rows in the msg_detail table, using the lock, the open and close
 * helpers and the update and delete helpers inherited from BasicDao2. Single-column changes and
 * deletes go through the inherited update and delete calls. Batch inserts and reads take the lock
 * themselves, open the database, and close it and unlock in a finally block. Readers copy every
 * column into a MsgDetail, and the single-message and conversation readers also fill contentObj: a
 * decoded Bitmap for image messages and the file path for voice messages. Errors are logged
 * through LogUtils and not rethrown, so callers get an empty list or null instead.
 */
package com.selmelia.wpchat.nbrrt.android.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.utils.DateUtils;
import com.selmelia.wpchat.nbrrt.android.entity.MsgDetail;
import com.selmelia.wpchat.nbrrt.android.util.BitmapDecoderUtils;
import com.selmelia.wpchat.nbrrt.android.util.FileUtils;
import com.selmelia.wpchat.nbrrt.android.util.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.quatenex.weixinserver.entity.MsgType;

public class MsgDetailDaoAdapter extends BasicDao2 {
	/**
	 * Inserts each message unless a row with the same id and account_id already exists, with all
	 * inserts in one transaction. The existence query runs inside that same transaction, so a
	 * message repeated in the arguments is found by its second lookup and inserted once. A null
	 * array does nothing. Any exception, such as a null element, skips setTransactionSuccessful,
	 * so endTransaction rolls back the whole batch.
	 */
	public void addDetails(MsgDetail... details) {
		if (details != null) {
			SQLiteDatabase sqliteDatabase = null;
			try {
				lock.lock();
				sqliteDatabase = openSQLiteDatabase();
				sqliteDatabase.beginTransaction();

				for (MsgDetail d : details) {
					Cursor c = sqliteDatabase.query("msg_detail", new String[] { "id" },
							"id=? AND account_id=? ", new String[] {
									d.getId(), d.getAccountId() }, null, null, null);
					boolean exists = c.moveToNext();
					c.close();

					if (!exists) {
						sqliteDatabase.insert("msg_detail", null, d.toContentValues());
					}
				}
				sqliteDatabase.setTransactionSuccessful();
			} catch (Exception e) {
				LogUtils.error(e);
			} finally {
				// endTransaction runs only when the database was opened.
				if (sqliteDatabase != null) {
					sqliteDatabase.endTransaction();
				}
				closeSQLiteDatabase();
				lock.unlock();
			}
		}
	}

	/**
	 * Matches on id alone, so every row with this id is marked read whatever its account_id; only
	 * is_readed changes.
	 */
	public void modifyMsgReaded(String id) {
		ContentValues v = new ContentValues();
		v.put("is_readed", 1);
		update("msg_detail", v, "id=?", new String[] { id });
	}
	
	/**
	 * Same pattern as modifyMsgReaded, but sets is_sent to 1, again matching on id alone.
	 */
	public void modifyMsgSent(String id) {
		ContentValues v = new ContentValues();
		v.put("is_sent", 1);
		update("msg_detail", v, "id=?", new String[] { id });
	}

	public void removeMsg(String id) {
		delete("msg_detail", "id=?", new String[] { id });
	}
	
	public void removeMsgsByToIdAndAccountId(String accountId, int toType, String toId) {
		// The argument array is ordered toId, accountId, toType to match the placeholders, and
		// toType is turned into text, so 2 becomes "2".
		delete("msg_detail", "to_id=? AND account_id=? AND to_type=?", new String[] { toId, accountId, toType + "" });
	}
	
	/**
	 * 修改全部圖片或文本类型消息为已读
	 * @param accountId
	 * @param toType
	 * @param toId
	 */
	public void modifyMsgReadedOfAllImageOrTextMsgs(String accountId, int toType, String toId) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("is_readed", 1);
		// Only rows whose msg_type is 1 or 2 are marked; other message types in the same
		// conversation keep their is_readed value.
		update("msg_detail", contentValues, "account_id=? AND msg_type IN(1,2) AND to_type=? AND to_id=?", new String[] { accountId, toType + "", toId });
	}

	/**
	 * 要注意，该方法查询的消息只适宜聊天列表中使用，不适宜聊天界面使用，因为没有把图片等文件读进来
	 * 
	 * @param accountId
	 * @return
	 */
	public List<MsgDetail> getMsgDetailsByAccountId(String accountId) {
		List<MsgDetail> msgDetailList = new ArrayList<MsgDetail>();
		try {
			lock.lock();
			SQLiteDatabase sqliteDatabase = openSQLiteDatabase();

			Cursor cursor = sqliteDatabase.query("msg_detail", MsgDetail.getAllColumns(), "account_id=? ",
					new String[] { accountId }, null, null, "receive_time desc");//按时间倒序排列
			while (cursor.moveToNext()) {
				MsgDetail msgDetail = new MsgDetail();
				msgDetail.setAccountId(cursor.getString(cursor.getColumnIndex("account_id")));
				msgDetail.setContent(cursor.getString(cursor.getColumnIndex("content")));
				msgDetail.setFromAccountId(cursor.getString(cursor.getColumnIndex("from_account_id")));
				msgDetail.setId(cursor.getString(cursor.getColumnIndex("id")));
				msgDetail.setMsgType(cursor.getInt(cursor.getColumnIndex("msg_type")));
				// Only a stored 1 maps to true; 0 or any other stored number gives false. The same
				// rule holds for is_readed and is_sent below.
				msgDetail.setOut(cursor.getInt(cursor.getColumnIndex("is_out")) == 1 ? true : false);
				msgDetail.setToId(cursor.getString(cursor.getColumnIndex("to_id")));
				msgDetail.setToType(cursor.getInt(cursor.getColumnIndex("to_type")));
				// receive_time is stored as text and parsed back into a date by
				// DateUtils.string2DateTime.
				msgDetail.setReceiveTime(DateUtils.string2DateTime(cursor.getString(cursor.getColumnIndex("receive_time"))));
				msgDetail.setReaded(cursor.getInt(cursor.getColumnIndex("is_readed")) == 1 ? true : false);
				msgDetail.setSent(cursor.getInt(cursor.getColumnIndex("is_sent")) == 1 ? true : false);
				msgDetail.setVoiceLength(cursor.getInt(cursor.getColumnIndex("voice_length")));

				msgDetailList.add(msgDetail);
			}
			cursor.close();
		} catch (Exception e) {
			LogUtils.error(e);
		} finally {
			closeSQLiteDatabase();
			lock.unlock();
		}
		return msgDetailList;
	}

	public MsgDetail getMsgDetail(String id) {
		// Stays null when no row matches the id or the query fails, so callers must check for
		// null.
		MsgDetail w = null;
		try {
			lock.lock();
			SQLiteDatabase sqliteDatabase = openSQLiteDatabase();

			Cursor cursor = sqliteDatabase.query("msg_detail", MsgDetail.getAllColumns(), "id=?",
					new String[] { id }, null, null, null);
			// Only the first row is read, and the query filters on id without account_id, so if
			// several accounts hold the same id only one of them is returned.
			if (cursor.moveToNext()) {
				w = new MsgDetail();
				w.setAccountId(cursor.getString(cursor.getColumnIndex("account_id")));
				w.setContent(cursor.getString(cursor.getColumnIndex("content")));
				w.setFromAccountId(cursor.getString(cursor.getColumnIndex("from_account_id")));
				w.setId(cursor.getString(cursor.getColumnIndex("id")));
				w.setMsgType(cursor.getInt(cursor.getColumnIndex("msg_type")));
				w.setOut(cursor.getInt(cursor.getColumnIndex("is_out")) == 1 ? true : false);
				w.setToId(cursor.getString(cursor.getColumnIndex("to_id")));
				w.setToType(cursor.getInt(cursor.getColumnIndex("to_type")));
				w.setReceiveTime(DateUtils.string2DateTime(cursor.getString(cursor.getColumnIndex("receive_time"))));
				w.setReaded(cursor.getInt(cursor.getColumnIndex("is_readed")) == 1 ? true : false);
				w.setSent(cursor.getInt(cursor.getColumnIndex("is_sent")) == 1 ? true : false);
				w.setVoiceLength(cursor.getInt(cursor.getColumnIndex("voice_length")));
			}
			cursor.close();

			if (w != null) {
				// contentObj is set only for image and voice messages; for any other type it stays
				// unset.
				if (w.getMsgType() == MsgType.IMAGE.getValue()) {
					// 根据内容的路径生成消息值
					Bitmap bitmapSrc = BitmapDecoderUtils.decodeSampledBitmapFromFile(FileUtils.getChatSmallOrBigPicPath(w.getContent()), 100, 100);
					w.setContentObj(bitmapSrc);
				} else if (w.getMsgType() == MsgType.VOICE.getValue()) {
					// 根据内容的路径生成消息值
					w.setContentObj(w.getContent());
				}
			}

		} catch (Exception e) {
			// If bitmap decoding throws, w has already been filled from the row and is still
			// returned, just without contentObj.
			LogUtils.error(e);
		} finally {
			closeSQLiteDatabase();
			lock.unlock();
		}
		return w;
	}

	public void removeAllMsgDetailByAccountId(String accountId) {
		delete("msg_detail", "account_id=? ", new String[] { accountId });
	}
	
	/**
	 * 获取一个会话内的消息列表，按时间正序。
	 * 图片消息会读入缩略图，声音消息的内容为文件路径。
	 * 
	 * @param accountId
	 * @return
	 */
	public List<MsgDetail> getMsgDetails(String accountId, int toType, String toId) {
		List<MsgDetail> msgDetailList = new ArrayList<MsgDetail>();
		try {
			lock.lock();
			SQLiteDatabase sqliteDatabase = openSQLiteDatabase();

			// Filters on the same account, target type and target id triple that
			// removeMsgsByToIdAndAccountId and modifyMsgReadedOfAllImageOrTextMsgs use.
			Cursor cursor = sqliteDatabase.query("msg_detail", MsgDetail.getAllColumns(), "account_id=? AND to_type=? AND to_id=?",
					new String[] { accountId, toType + "", toId }, null, null, "receive_time desc");//按时间倒序排列
			while (cursor.moveToNext()) {
				MsgDetail msgDetail = new MsgDetail();
				msgDetail.setAccountId(cursor.getString(cursor.getColumnIndex("account_id")));
				msgDetail.setContent(cursor.getString(cursor.getColumnIndex("content")));
				msgDetail.setFromAccountId(cursor.getString(cursor.getColumnIndex("from_account_id")));
				msgDetail.setId(cursor.getString(cursor.getColumnIndex("id")));
				msgDetail.setMsgType(cursor.getInt(cursor.getColumnIndex("msg_type")));
				msgDetail.setOut(cursor.getInt(cursor.getColumnIndex("is_out")) == 1 ? true : false);
				msgDetail.setToId(cursor.getString(cursor.getColumnIndex("to_id")));
				msgDetail.setToType(cursor.getInt(cursor.getColumnIndex("to_type")));
				msgDetail.setReceiveTime(DateUtils.string2DateTime(cursor.getString(cursor.getColumnIndex("receive_time"))));
				msgDetail.setReaded(cursor.getInt(cursor.getColumnIndex("is_readed")) == 1 ? true : false);
				msgDetail.setSent(cursor.getInt(cursor.getColumnIndex("is_sent")) == 1 ? true : false);
				msgDetail.setVoiceLength(cursor.getInt(cursor.getColumnIndex("voice_length")));

				msgDetailList.add(msgDetail);
			}
			cursor.close();

			// The query sorts newest first, so reversing gives oldest first: rows read as 10:02,
			// 10:01, 10:00 are returned as 10:00, 10:01, 10:02.
			Collections.reverse(msgDetailList);
			// Decoding happens after the cursor is closed but before the finally block, so the
			// lock is held while every image file is read.
			for (MsgDetail msgDetail : msgDetailList) {
				if (msgDetail.getMsgType() == MsgType.IMAGE.getValue()) {
					Bitmap bitmapSrc = BitmapDecoderUtils.decodeSampledBitmapFromFile(FileUtils.getChatSmallOrBigPicPath(msgDetail.getContent()), 100, 100);
					msgDetail.setContentObj(bitmapSrc);
				} else if (msgDetail.getMsgType() == MsgType.VOICE.getValue()) {
					// 根据内容的路径生成消息值
					msgDetail.setContentObj(msgDetail.getContent());
				}
			}
		} catch (Exception e) {
			LogUtils.error(e);
		} finally {
			closeSQLiteDatabase();
			lock.unlock();
		}
		// After an exception the list holds whatever was collected before it. If the failure came
		// before the reverse, that list is still newest first.
		return msgDetailList;
	}
}
