/*
 * Builds the session lists for the question-and-answer screens from local DAOs. Each session
 * method clears the caller's list, turns message-list rows into kind 1 items, batch-loads their
 * questions and counterpart accounts by collecting ids into sets, fills names, and returns the
 * summed unread count. The asking side then adds one kind 2 item per own question and sorts all
 * items newest first; the answering side instead adds at most one kind 3 item at the front.
 * getQuestionListByType just forwards to QuestionDao.
 */
package com.selmelia.wpchat.nbrrt.android.activity.frame.helper;

import android.content.Context;

import com.selmelia.andframe.bigapple.utils.StringUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.nbrrt.android.db.dy.MsgListDyDao;
import com.selmelia.wpchat.nbrrt.android.db.dy.QuestionDao;
import com.selmelia.wpchat.nbrrt.android.entity.Account;
import com.selmelia.wpchat.nbrrt.android.entity.LoginedUser;
import com.selmelia.wpchat.nbrrt.android.entity.dy.Agency;
import com.selmelia.wpchat.nbrrt.android.entity.dy.DySessionItem;
import com.selmelia.wpchat.nbrrt.android.entity.dy.MsgListDy;
import com.selmelia.wpchat.nbrrt.android.entity.dy.Question;
import com.selmelia.wpchat.nbrrt.android.model.dy.AgencyModel;
import com.selmelia.wpchat.nbrrt.android.model.user.AccountModel;
import com.selmelia.wpchat.nbrrt.android.util.ArrayUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FrameSubHelper1 {

	/**
	 * 根据type获取数据库中的问题列表
	 * @param context
	 * @param loginedUser
	 * @param type
	 * @return
	 */
	public static List<Question> getQuestionListByType(Context context,
			LoginedUser loginedUser, int type) {
		// The context argument is not used; the type goes to the DAO together with 20 and 21.
		return new QuestionDao().getQuestionListByAccountIdAndType(
				loginedUser.getAccountId(), type, 20, 21); 
	}

	/**
	 * 获取问答会话<br>
	 * 查询对话<br>
	 * 查询问题<br>
	 * 填充数据
	 * 
	 * @param context
	 * @param dySessionItemList
	 * @param loginedUser
	 * @return
	 */
	public static int getAskSessionItemByAccountId(final Context context,
			final List<DySessionItem> dySessionItemList,
			final LoginedUser loginedUser) {
		final QuestionDao questionDao = new QuestionDao();

		// The caller's list is cleared and refilled in place, so the caller's reference stays
		// valid and old items never mix with new ones.
		dySessionItemList.clear();
		int tatolUnread = 0;

		// dysessionitem for chat
		List<MsgListDy> msgListDyList = new MsgListDyDao()
				.getMsgListDysByFromAccountId(loginedUser.getAccountId());
		// Sets drop duplicate ids and skip empty ones, so each question and account is fetched
		// once in a single batch call per map.
		final Set<String> questionId2Set = new HashSet<String>();
		final Set<String> accountId2Set = new HashSet<String>();
		for (MsgListDy m : msgListDyList) {
			tatolUnread += m.getUnreadedNum();
			DySessionItem dySessionItem = new DySessionItem(1);
			dySessionItem.setUnreadNum(m.getUnreadedNum());
			dySessionItem.setMsgListDy(m);
			dySessionItem.setTime(m.getModifyTime());
			dySessionItemList.add(dySessionItem);
			if (!Validators.isEmpty(m.getQuestionId())) {
				questionId2Set.add(m.getQuestionId());
			}
			// 存储回答者
			if (!Validators.isEmpty(m.getToId())) {
				accountId2Set.add(m.getToId());
			}
		}
		Map<String, Question> id2QuestionMap = questionDao
				.getId2QuestionMapByIds(loginedUser.getAccountId(),
						ArrayUtils.toArray(questionId2Set)); // for chat问题内容
		Map<String, Account> accountId2AccountMap = AccountModel
				.instance(context).getAccountUserMap(
						ArrayUtils.toArray(accountId2Set));
		for (DySessionItem dsi : dySessionItemList) {
			// An item whose question or account is not found gets a null question, and its name
			// falls back to 回答者：未知.
			Question q = id2QuestionMap.get(dsi.getMsgListDy().getQuestionId());
			Account toAccount = accountId2AccountMap.get(dsi.getMsgListDy()
					.getToId());
			dsi.setQuestion(q);
			dsi.setName("回答者："
					+ StringUtils.defaultIfEmpty(toAccount == null ? ""
							: toAccount.getRealName(), "未知"));
		}

		// dysessionitem for question
		List<Question> questionList = questionDao
				.getQuestionListByAccountId(loginedUser.getAccountId(), 0, 12); // 提问

		// Accounts for question items are loaded in a second call that replaces the map used for
		// the message items, which are already named by then.
		final Set<String> accountId3Set = new HashSet<String>();
		final Set<String> agencyId3Set = new HashSet<String>();
		for (Question q : questionList) {
			DySessionItem dySessionItem = new DySessionItem(2);
			dySessionItem.setQuestion(q);
			dySessionItem.setTime(q.getCreationTime());
			dySessionItemList.add(dySessionItem);
			accountId3Set.add(q.getToAccountId());// 存储回答者
			if (!Validators.isEmpty(q.getToAgencyId())) {
				agencyId3Set.add(q.getToAgencyId());// 存储回答单位
			}
		}
		accountId2AccountMap = AccountModel.instance(context).getAccountUserMap(
				ArrayUtils.toArray(accountId3Set)); // for question回答者信息
		Map<String, Agency> id2AgencyMap = AgencyModel.instance(context)
				.getId2AgencyMapById(ArrayUtils.toArray(agencyId3Set));
		for (Question q : questionList) {
			Account toAccount = accountId2AccountMap.get(q.getToAccountId());
			// Names are set only when a match is found, so unmatched questions keep whatever names
			// they already had.
			if (toAccount != null) {
				q.setToAccountName(StringUtils.defaultIfEmpty(
						toAccount.getRealName(), "未知")); // 回答者
			}

			Agency toAgency = id2AgencyMap.get(q.getToAgencyId());
			if (toAgency != null) {
				q.setToAgencyName(StringUtils.defaultIfEmpty(
						toAgency.getName(), "未知")); // 回答单位
			}
		}

		// 排序
		Collections.sort(dySessionItemList, new Comparator<DySessionItem>() {
			@Override
			public int compare(DySessionItem object1, DySessionItem object2) {
				// Puts later times first across message and question items together.
				return object1.getTime().after(object2.getTime()) ? -1 : 1;
			}

		});
		// The total counts only message-list unread numbers; question items add nothing.
		return tatolUnread;
	}

	/**
	 * 获取回答会话(返回所有会话数据)<br>
	 * 查询对话<br>
	 * 查询问题<br>
	 * 填充数据
	 * 
	 * @param context
	 * @param dySessionItemList
	 * @param loginedUser
	 * @return
	 */
	public static int getAnswerSessionItemByAccountId(final Context context,
			final List<DySessionItem> dySessionItemList,
			final LoginedUser loginedUser) {
		final QuestionDao questionDao = new QuestionDao();

		dySessionItemList.clear();
		int tatolUnread = 0;

		// dysessionitem for chat
		List<MsgListDy> msgListDyList = new MsgListDyDao()
				.getMsgListDysByToAccountId(loginedUser.getAccountId());
		final Set<String> questionId2Set = new HashSet<String>();
		final Set<String> accountId2Set = new HashSet<String>();
		// Same pass as the asking side, but rows are found with the user as recipient, and their
		// unread numbers sum into the total.
		for (MsgListDy m : msgListDyList) {
			tatolUnread += m.getUnreadedNum();
			DySessionItem dySessionItem = new DySessionItem(1);
			dySessionItem.setUnreadNum(m.getUnreadedNum());
			dySessionItem.setMsgListDy(m);
			dySessionItem.setTime(m.getModifyTime());
			dySessionItemList.add(dySessionItem);
			if (!Validators.isEmpty(m.getQuestionId())) {
				questionId2Set.add(m.getQuestionId());
			}
			// 存储提问者
			if (!Validators.isEmpty(m.getToId())) {
				accountId2Set.add(m.getToId());
			}
		}
		Map<String, Question> id2QuestionMap = questionDao
				.getId2QuestionMapByIds(loginedUser.getAccountId(),
						ArrayUtils.toArray(questionId2Set)); // for chat questions
		Map<String, Account> accountId2AccountMap = AccountModel
				.instance(context).getAccountUserMap(
						ArrayUtils.toArray(accountId2Set));
		for (DySessionItem dsi : dySessionItemList) {
			Question q = id2QuestionMap.get(dsi.getMsgListDy().getQuestionId());
			Account fromAccount = accountId2AccountMap.get(dsi.getMsgListDy()
					.getToId());
			dsi.setQuestion(q);
			dsi.setName("提问者："
					+ StringUtils.defaultIfEmpty(fromAccount == null ? ""
							: fromAccount.getRealName(), "未知"));
		}

		// dysessionitem for question
		DySessionItem dySessionItem = new DySessionItem(3);

		// One kind 3 item stands for both question lists from the DAO calls with 20 and 21; only
		// the first list's size counts as unread.
		List<Question> unreadQuestionList = questionDao
				.getQuestionListByAccountId(loginedUser.getAccountId(),
						20); // 收信箱
		List<Question> readedQuestionList = questionDao
				.getQuestionListByAccountId(loginedUser.getAccountId(),
						21); // 收信箱

		// The item is added only when either list has entries, and at index 0; since this method
		// never sorts, it stays first. Example: 3 and 5 questions add 3 to the total, and the item
		// shows 3.
		if (unreadQuestionList.size() + readedQuestionList.size() > 0) {
			tatolUnread += unreadQuestionList.size();
			dySessionItem.setUnreadNum(unreadQuestionList.size());
			dySessionItemList.add(0,dySessionItem);
		}
		return tatolUnread;
	}

}
