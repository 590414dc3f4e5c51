/*
 * Stores an incoming chat message, either one-to-one or group, for the logged-in user. After
 * acknowledging it, text content is decoded as UTF-8, while images and voice clips are saved
 * through FileUtils and referred to by msgId. A system notification is raised while the app runs
 * in the background. For a group that is missing locally, or whose member hash differs, group
 * details are fetched synchronously and the group and member rows replaced. The conversation row
 * is created or its time bumped, the message detail is stored, unknown accounts are fetched, and a
 * broadcast announces the message.
 */
package com.selmelia.wpchat.nbrrt.android.socket.msgdeal.weixin;

import android.content.Intent;

import com.selmelia.base.wpcf.util.UUIDUtils;
import com.selmelia.wpchat.nbrrt.android.activity.frame.FrameActivity;
import com.selmelia.wpchat.nbrrt.android.db.MsgDetailDaoAdapter;
import com.selmelia.wpchat.nbrrt.android.db.MsgGroupDaoAdapter;
import com.selmelia.wpchat.nbrrt.android.db.MsgGroupMemberDaoAdapter;
import com.selmelia.wpchat.nbrrt.android.db.MsgListDaoAdapter;
import com.selmelia.wpchat.nbrrt.android.entity.MsgDetail;
import com.selmelia.wpchat.nbrrt.android.entity.MsgGroup;
import com.selmelia.wpchat.nbrrt.android.entity.msglist.MsgList;
import com.selmelia.wpchat.nbrrt.android.model.user.AccountModel;
import com.selmelia.wpchat.nbrrt.android.socket.MsgSendUtils;
import com.selmelia.wpchat.nbrrt.android.socket.msgdeal.AbstractMessageDeal;
import com.selmelia.wpchat.nbrrt.android.util.ArrayUtils;
import com.selmelia.wpchat.nbrrt.android.util.FileUtils;
import com.selmelia.wpchat.nbrrt.android.util.LogUtils;
import com.selmelia.wpchat.nbrrt.android.util.NotificationUtils;
import com.selmelia.wpchat.nbrrt.android.util.StringUtil;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeoutException;

import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.GroupDetailMessage;
import net.quatenex.weixinserver.message.ToClientMsgMessage;
import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.resp.GroupDetailRespMessage;
import net.quatenex.weixinserver.message.resp.ToClientMsgRespMessage;

import org.apache.commons.lang.StringUtils;

/**
 * 处理收到的消息
 */
public class ToClientMsgMessageDeal extends AbstractMessageDeal {

	@Override
	protected void doDealMessage(AbstractMessage message) {
		ToClientMsgMessage m = (ToClientMsgMessage) message;
		// 响应后台服务说已经接收到消息了
		responseMessage(new ToClientMsgRespMessage(m.getToType(), m.getMsgId()));
		// 其他客户端发送的消息转发到当前客户端时，所发送的具体消息的
		String content = null;
		// Any other message type leaves content null, raises no notification, and is still stored
		// with null content.
		if (m.getMsgType() == MsgType.TEXT.getValue()) {
			content = StringUtil.newString(m.getContent(), "utf-8");
			if (FrameActivity.runInBackground) {
				NotificationUtils.notifyToWindow(context, "您有一条新消息", FrameActivity.TAB_3, 6);
			}
		} else if (m.getMsgType() == MsgType.IMAGE.getValue()) {
			FileUtils.saveDrawableSmall(m.getMsgId(), m.getContent());
			// For images and voice, the stored content is the msgId, the same key passed to the
			// save call.
			content = m.getMsgId();
			if (FrameActivity.runInBackground) {
				NotificationUtils.notifyToWindow(context, "您有一张新图片", FrameActivity.TAB_3, 6);
			}
		} else if (m.getMsgType() == MsgType.VOICE.getValue()) {
			FileUtils.saveVoice(m.getMsgId(), m.getContent());
			content = m.getMsgId();
			if (FrameActivity.runInBackground) {
				NotificationUtils.notifyToWindow(context, "您有一条新语音", FrameActivity.TAB_3, 6);
			}
		}
		String toId;// 发往的对方（有可能是单人，也有可能是群）
		// A group message is filed under its group id and any other message under the sender's
		// account id, so a one-to-one conversation is keyed by the other person.
		if (m.getToType() == ToType.GROUP.getValue()) {
			toId = m.getGroupId();
		} else {
			toId = m.getFromAccountId();
		}
		Set<String> accountIds = new HashSet<String>();
		if (m.getToType() == ToType.GROUP.getValue()) {
			// 更新组、组成员
			MsgGroupDaoAdapter msgGroupDaoAdapter = new MsgGroupDaoAdapter();
			MsgGroupMemberDaoAdapter msgGroupMemberDaoAdapter = new MsgGroupMemberDaoAdapter();
			MsgGroup msgGroup = msgGroupDaoAdapter.getGroup(m.getGroupId());
			// 如果本地数据库中不存在此群，或者是groupMemberHash不一致的情况，则需要更新
			if (msgGroup == null || !StringUtils.equals(msgGroup.getMemberHash(), m.getGroupMemberHash())) {
				AbstractMessage resp = null;
				String mId = UUIDUtils.createId();
				// After each 5-second TimeoutException the request is resent with the same mId,
				// and the loop stops only once a response arrives. This handler waits the whole
				// time, and any other exception leaves the loop and the method.
				while (resp == null) {
					try {
						resp = MsgSendUtils.sendMessage2WaitResponse(mId, new GroupDetailMessage(m.getGroupId()),
								5*1000L);
					} catch (TimeoutException e) {
						// 超时
						LogUtils.error(e);
					}
				}
				GroupDetailRespMessage rm = (GroupDetailRespMessage) resp;

				// 增加获取到的群成员的id
				accountIds.addAll(rm.getMemberAccountIds());

				msgGroupDaoAdapter.addOrModifyGroup(new MsgGroup(rm.getGroupId(), rm.getGroupName(), rm
						.getGroupMemberHash()));
				// Members are replaced as a set, so duplicate ids in the response collapse into
				// one. The group row keeps the fetched hash, so a later message carrying the same
				// hash skips this fetch.
				msgGroupMemberDaoAdapter.removeAndAddGroupMembers(rm.getGroupId(),
						new HashSet<String>(rm.getMemberAccountIds()));
			}
		} else {
			// 单聊的发送者可能还不在本地
			accountIds.add(m.getFromAccountId());
		}

		MsgListDaoAdapter msgListDaoAdapter = new MsgListDaoAdapter();
		boolean successToAddList = msgListDaoAdapter.addMsgListIfNotExists(new MsgList(toId, m.getToType(), loginedUser
				.getAccountId()));
		if (!successToAddList) {
			// 如果添加列表中的记录没成功（因为已经存在），则直接修改此记录的时间修改为本次收到时间
			msgListDaoAdapter.modifyModifyTime(toId, m.getToType(), loginedUser.getAccountId());
		}
		// 添加消息详情
		MsgDetailDaoAdapter msgDetailDaoAdapter = new MsgDetailDaoAdapter();
		// The message is stored with the time it was received, taken from new Date().
		msgDetailDaoAdapter.addDetails(new MsgDetail(m.getMsgId(), loginedUser.getAccountId(), m.getFromAccountId(), m
				.getToType(), toId, false, m.getMsgType(), content, new Date(), false, true, m.getVoiceLength()));

		boolean needGetNotExistsUser = true;
		// A known one-to-one chat needs no user lookup; groups and new chats still call it. For a
		// group the set is empty when no group fetch happened.
		if (!successToAddList && m.getToType() == ToType.USER.getValue()) {
			needGetNotExistsUser = false;
		}

		if (needGetNotExistsUser) {
			// 取完再广播，会话列表刷新时已有发送者的名字
			AccountModel.instance(context).addNotExistUser(loginedUser, true, ArrayUtils.toArray(accountIds));
		}

		Intent intent = new Intent("action.new.weixin.message");
		// The broadcast carries the message id and conversation key. It is sent last, so the
		// detail row and any fetched users are already stored when it arrives.
		intent.putExtra("id", m.getMsgId());
		intent.putExtra("toId", toId);
		context.sendBroadcast(intent);
	}
}
