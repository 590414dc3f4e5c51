/*
 * Stores pushed news items for the logged-in user. The push text is parsed as a JSON object, and
 * each entry of its infoArray becomes an unread InfoNews row. Rows for those items are deleted and
 * the whole batch is reinserted, then a broadcast announces new content. Empty text does nothing,
 * and no response message is sent. Any parse or database error is logged and drops the rest of the
 * batch, including the broadcast.
 */
package com.selmelia.wpchat.nbrrt.android.socket.msgdeal.weixin;

import android.content.Intent;
import android.util.Log;

import com.selmelia.andframe.bigapple.utils.DateUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.nbrrt.android.db.InfoNewsDao;
import com.selmelia.wpchat.nbrrt.android.entity.infonews.InfoNews;
import com.selmelia.wpchat.nbrrt.android.socket.msgdeal.AbstractMessageDeal;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.weixinserver.message.PushMessage;
import net.quatenex.weixinserver.message.common.AbstractMessage;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushMessage4InfoNewsDeal extends AbstractMessageDeal{

	@Override
	protected void doDealMessage(AbstractMessage abstractMessage) {
		PushMessage pm = (PushMessage)abstractMessage;
		String message = pm.getMessage();
		
		if(!Validators.isEmpty(message)){
			try {
				List<InfoNews> insertList = new ArrayList<InfoNews>();
		        JSONArray infoArray = new JSONObject(message).getJSONArray("infoArray");
		        int n = infoArray.length();
		        for (int i =0; i < n; i++) {
		        	JSONObject object = infoArray.getJSONObject(i);
		        	InfoNews infoNews = new InfoNews();
		        	infoNews.setId(object.getString("id"));
		        	infoNews.setTitle(object.getString("title"));
		        	// id, title and modifyTime are required; a missing key makes getString throw,
		        	// and the whole push is abandoned.
		        	infoNews.setModifyTime(DateUtils.string2DateTime(object.getString("modifyTime")));
		        	// pictureUrl is optional. Without it the item keeps whatever picture value a
		        	// new InfoNews has by default.
		        	if(object.has("pictureUrl")){
		        		infoNews.setPictureUrl(object.getString("pictureUrl"));
		        	}
		        	infoNews.setAccountId(loginedUser.getAccountId());
		        	infoNews.setIsRead(0);
		        	insertList.add(infoNews);
		        }
		        
		        InfoNewsDao infoNewsDaoAdapter = new InfoNewsDao();
		        //先删除旧记录再插入
		        infoNewsDaoAdapter.deleteInfoNewsBatch(insertList);
		        // Deleting before inserting lets a re-pushed item replace its earlier row, which
		        // also resets it to unread.
		        infoNewsDaoAdapter.insertInfoNewsBatch(insertList);
		        
				Intent intent = new Intent("action.new.weixin.message");
				context.sendBroadcast(intent);
				
			} catch (Exception e) {
				Log.e("wpchat", "", e);
			}
		}
	}
}
