/*
 * Handles a supplementary Q&A message: it acknowledges the message, parses the JSON payload into a
 * QaMessageExt and shows that object's message text as a system notification. Only the message
 * field is used after parsing; the object is neither stored nor broadcast here. A parse failure is
 * logged and no notification is shown.
 */
package com.selmelia.wpchat.nbrrt.android.socket.msgdeal.dy2;

import com.selmelia.andframe.bigapple.utils.DateUtils;
import com.selmelia.wpchat.nbrrt.android.socket.msgdeal.AbstractMessageDeal;
import com.selmelia.wpchat.nbrrt.android.util.JsonUtils;
import com.selmelia.wpchat.nbrrt.android.util.LogUtils;
import com.selmelia.wpchat.nbrrt.android.util.NotificationUtils;

import net.quatenex.weixinserver.entity.QaMessageExt;
import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.wpdy2.ToClientMessageExtMessage;
import net.quatenex.weixinserver.message.wpdy2.resp.ToClientMessageExtRespMessage;

import org.json.JSONObject;

/***
 * Function: 到达答疑补充信息
 * 					
 */
public class ToClientMessageExtMessageDeal extends AbstractMessageDeal {

	protected void doDealMessage(AbstractMessage abstractMessage) {
		// The acknowledgement goes out before parsing, so it is sent even when the payload is bad.
		responseMessage(new ToClientMessageExtRespMessage());
		ToClientMessageExtMessage message = (ToClientMessageExtMessage) abstractMessage;

		try {
			JSONObject retObj = new JSONObject(message.getMessage());

			QaMessageExt qaMessageExt = new QaMessageExt();
			qaMessageExt.setId(JsonUtils.getString(retObj, "id"));
			qaMessageExt.setType(JsonUtils.getInt(retObj, "type"));
			qaMessageExt.setFromAccountId(JsonUtils.getString(retObj, "fromAccountId"));
			qaMessageExt.setToAccountId(JsonUtils.getString(retObj, "toAccountId"));
			qaMessageExt.setMessage(JsonUtils.getString(retObj, "message"));
			qaMessageExt.setExt1(JsonUtils.getString(retObj, "ext1"));
			qaMessageExt.setExt2(JsonUtils.getString(retObj, "ext2"));
			qaMessageExt.setExt3(JsonUtils.getString(retObj, "ext3"));
			// Both timestamps arrive as strings and are converted with DateUtils.string2DateTime.
			qaMessageExt.setModifyTime(DateUtils.string2DateTime(JsonUtils.getString(retObj, "modifyTime")));
			qaMessageExt.setCreationTime(DateUtils.string2DateTime(JsonUtils.getString(retObj, "creationTime")));

	        // Only the message text reaches the notification; the other parsed fields are dropped
	        // when the method returns.
	        NotificationUtils.notifyToWindow4Web(context, qaMessageExt.getMessage());
		}
		catch (Exception e) {
			LogUtils.error(e);
		}
	}
}
