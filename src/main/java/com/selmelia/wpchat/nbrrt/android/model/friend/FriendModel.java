/*
 * Builds the friend lists shown by the chat screens and keeps the local friend store in step with
 * the server. updateFriend sends the stored friend hash over the message socket and, when the
 * reply asks for it, rewrites the stored friend id list. getLocalFriendList4Sort and
 * getLocalFriendList4Search read those ids, load the matching accounts, wrap each one in the menu
 * entry type chosen by selectType, then group the entries under letter headers by the first pinyin
 * letter of each name. The Context given to the constructor is shared by the account lookup and
 * the pinyin conversion.
 */
package com.selmelia.wpchat.nbrrt.android.model.friend;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.base.wpcf.util.UUIDUtils;
import com.selmelia.wpchat.nbrrt.android.activity.UserDetailActivity;
import com.selmelia.wpchat.nbrrt.android.db.FriendDaoAdapter;
import com.selmelia.wpchat.nbrrt.android.entity.Account;
import com.selmelia.wpchat.nbrrt.android.entity.LoginedUser;
import com.selmelia.wpchat.nbrrt.android.entity.basemenu.ActivityMenuDto;
import com.selmelia.wpchat.nbrrt.android.entity.basemenu.BaseMenuDto;
import com.selmelia.wpchat.nbrrt.android.entity.basemenu.SelectionAndActivityMenuDto;
import com.selmelia.wpchat.nbrrt.android.entity.basemenu.SelectionMenuDto;
import com.selmelia.wpchat.nbrrt.android.entity.basemenu.SplitMenuDto;
import com.selmelia.wpchat.nbrrt.android.entity.friend.Friend;
import com.selmelia.wpchat.nbrrt.android.model.user.AccountModel;
import com.selmelia.wpchat.nbrrt.android.socket.MsgClient;
import com.selmelia.wpchat.nbrrt.android.util.ArrayUtils;
import com.selmelia.wpchat.nbrrt.android.util.PinyinUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.quatenex.weixinserver.message.FromQueryFriendMessage;
import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.resp.FromQueryFriendRespMessage;

public class FriendModel {

	// 1-SelectionMenuDto ;
	// 2-ActivityMenuDto;
	// 3-SelectionAndActivityMenuDto;
	public static final int SELECT_TYPE_SELECTIONMENUDTO = 1;
	public static final int SELECT_TYPE_ACTIVITYMENUDTO = 2;
	/**
	 * Any selectType other than 1, 2 or 3 makes getLocalFriendList add no entries, so the lists
	 * come back empty.
	 */
	public static final int SELECT_TYPE_SELECTIONANDACTIVITYMENUDTO = 3;
	public static final String SELECT_TYPE = "select.type";

	/**
	 * Held for the object's lifetime and passed to AccountModel and PinyinUtil on every list
	 * build.
	 */
	private final Context context;

	public FriendModel(Context mContext) {
		this.context = mContext;
	}

	/**
	 * 更新好友
	 * 
	 * @param loginedUser
	 */
	public void updateFriend(LoginedUser loginedUser) {
		FriendDaoAdapter friendDaoAdapter = new FriendDaoAdapter();
		// Every failure, including a timeout or an unexpected reply, is only logged here, so
		// callers get no signal that the update did not happen.
		try {
			FromQueryFriendMessage friendMessage = new FromQueryFriendMessage();
			friendMessage.setAccountId(loginedUser.getAccountId());

			// The hash of the first stored friend row is sent as the account's current hash; with
			// no stored rows a fixed constant is sent instead.
			List<Friend> friendList = friendDaoAdapter.getFriendListByAccountId(loginedUser.getAccountId());
			if (friendList.isEmpty()) {
				friendMessage.setFriendHash("00000000000000000000000000000000");
			} else {
				friendMessage.setFriendHash(friendList.get(0).getFriendHash());
			}

			// Blocks the calling thread for up to 5 * 1000 = 5000 ms while waiting for the reply
			// matched to a freshly created id.
			AbstractMessage message = MsgClient.getInstance().sendMessage2WaitResponse(UUIDUtils.createId(), friendMessage, 5 * 1000L);
			// A reply of any other type, or none at all, leaves the stored list unchanged.
			if (message instanceof FromQueryFriendRespMessage) {
				FromQueryFriendRespMessage friendRespMessage = (FromQueryFriendRespMessage) message;

				// Only a flag of exactly 1 triggers a rewrite, and the account id from the reply,
				// not the one from loginedUser, selects which list is rewritten.
				if (friendRespMessage.getIsNeedUpdateFriend() == 1) {
					friendDaoAdapter.updateFriendListByAccountId(friendRespMessage.getAccountId(), friendRespMessage.getFriendAccountIdList());
				}
			}
		} catch (Exception e) {
			Log.e("wpchat", "更信好友异常", e);
		}
	}

	/**
	 * @param selectType
	 *            -1-SelectionMenuDto ; 2-ActivityMenuDto; 3-SelectionAndActivityMenuDto;
	 *            排序
	 * @param loginedUser
	 * @param shWord
	 * @return
	 */
	public List<BaseMenuDto> getLocalFriendList4Search(int selectType, LoginedUser loginedUser, String shWord) {
		List<BaseMenuDto> ret = null;
		// An empty search word skips filtering and returns the full grouped list.
		if (Validators.isEmpty(shWord)) {
			ret = getLocalFriendList4Sort(selectType, loginedUser);
		} else {
			List<BaseMenuDto> tempList = getLocalFriendList(selectType, loginedUser);

			Iterator<BaseMenuDto> iter = tempList.iterator();
			while (iter.hasNext()) {
				BaseMenuDto baseMenuDto = iter.next();
				// Entries of any other type keep this empty name, so with a non-empty search word
				// they are always removed.
				String name = "";
				if (baseMenuDto instanceof ActivityMenuDto) {
					name = ((ActivityMenuDto) baseMenuDto).getName();
				} else if (baseMenuDto instanceof SelectionMenuDto) {
					name = ((SelectionMenuDto) baseMenuDto).getAccount().getRealName();
				} else if (baseMenuDto instanceof SelectionAndActivityMenuDto) {
					name = ((SelectionAndActivityMenuDto) baseMenuDto).getName();
				}

				// Filtering is a case-sensitive substring test on the display name, for example
				// "Zhang San" is kept for "San" and dropped for "san".
				if (!name.contains(shWord)) {
					iter.remove();
				}
			}

			// The filtered entries are grouped exactly as the unfiltered list would be.
			ret = sortByFirstLetterList(tempList);
		}

		return ret;
	}

	/**
	 * @param selectType
	 *            -1-SelectionMenuDto ; 2-ActivityMenuDto; 3-SelectionAndActivityMenuDto;
	 *            排序
	 * @param loginedUser
	 * @return
	 */
	public List<BaseMenuDto> getLocalFriendList4Sort(int selectType, LoginedUser loginedUser) {
		return sortByFirstLetterList(getLocalFriendList(selectType, loginedUser));
	}

	/**
	 * Returns a new list that is empty if the lookup throws; entries follow the iteration order of
	 * the map from getAccountUserMap, so any useful order comes only from the later grouping.
	 */
	private List<BaseMenuDto> getLocalFriendList(int selectType, LoginedUser loginedUser) {
		List<BaseMenuDto> ret = new ArrayList<BaseMenuDto>();

		FriendDaoAdapter friendDaoAdapter = new FriendDaoAdapter();
		try {
			List<String> friendAccountIdList = friendDaoAdapter.getFriendAccountIdListByAccountId(loginedUser.getAccountId(), true);

			// 本地好友列表
			Map<String, Account> accountId2AccountMap = AccountModel.instance(context).getAccountUserMap(ArrayUtils.toArray(friendAccountIdList));

			for (Map.Entry<String, Account> entry : accountId2AccountMap.entrySet()) {
				if (SELECT_TYPE_SELECTIONMENUDTO == selectType) {
					ret.add(new SelectionMenuDto(entry.getValue()));
				} else if (SELECT_TYPE_ACTIVITYMENUDTO == selectType) {
					// The account id and two flags set to true travel in the bundle handed to the
					// entry together with UserDetailActivity.class.
					Bundle bundle = new Bundle();
					bundle.putString("accountId", entry.getValue().getAccountId());
					bundle.putBoolean("is.show.msgbtn", true);
					bundle.putBoolean("is.show.questionbtn", true);

					// The account id is passed again as the last argument, alongside the bundle
					// that already carries it.
					ret.add(new ActivityMenuDto(entry.getValue().getRealName(), UserDetailActivity.class, bundle, entry.getValue().getAccountId()));
				} else if (SELECT_TYPE_SELECTIONANDACTIVITYMENUDTO == selectType) {
					Bundle bundle = new Bundle();
					bundle.putString("accountId", entry.getValue().getAccountId());
					bundle.putBoolean("is.show.msgbtn", true);
					bundle.putBoolean("is.show.questionbtn", true);

					ret.add(new SelectionAndActivityMenuDto(entry.getValue(), entry.getValue().getRealName(), UserDetailActivity.class, bundle));
				}
			}

		} catch (Exception e) {
			Log.e("wpchat", "本地查找好友异常", e);
		}

		return ret;
	}

	/**
	 * 分组
	 * 
	 * @param baseMenuDtoList
	 * @return
	 */
	private List<BaseMenuDto> sortByFirstLetterList(List<BaseMenuDto> baseMenuDtoList) {
		// Produces a flat list: a SplitMenuDto header for each letter followed by that letter's
		// entries, then a "#" header with its entries last. Example: names starting with A, C and
		// a digit give [A header, A entry, C header, C entry, # header, digit entry].
		List<BaseMenuDto> ret = new ArrayList<BaseMenuDto>();

		// A null or empty input gives an empty list with no headers.
		if (Validators.isEmpty(baseMenuDtoList)) {
			ret = new ArrayList<BaseMenuDto>();
		} else {
			Map<String, List<BaseMenuDto>> firstLetter2BaseMenuDtoListMap = sortByFirstLetterMap(baseMenuDtoList);

			// #
			List<BaseMenuDto> unknowBmdList = firstLetter2BaseMenuDtoListMap.get("#");
			// "#" has to be taken out before sorting because it sorts before "A" in string order;
			// removing it here is what puts that group after every letter group.
			if (unknowBmdList != null) {
				firstLetter2BaseMenuDtoListMap.remove("#");
			}

			// Groups follow in letter order, each header above its members.
			for (Map.Entry<String, List<BaseMenuDto>> entry : new TreeMap<String, List<BaseMenuDto>>(firstLetter2BaseMenuDtoListMap).entrySet()) {
				ret.add(new SplitMenuDto(entry.getKey()));
				ret.addAll(entry.getValue());
			}

			if (unknowBmdList != null) {
				ret.add(new SplitMenuDto("#"));
				for (BaseMenuDto bmd : unknowBmdList) {
					ret.add(bmd);
				}
			}
		}

		return ret;
	}

	/**
	 * 分组
	 * 
	 * @param baseMenuDtoList
	 * @return
	 */
	private Map<String, List<BaseMenuDto>> sortByFirstLetterMap(List<BaseMenuDto> baseMenuDtoList) {
		// Keys each entry by its pinyin first-letter string, moving entries whose first character
		// is not an ASCII letter under "#".
		Map<String, List<BaseMenuDto>> firstLetter2BaseMenuDtoListMap = null;

		if (Validators.isEmpty(baseMenuDtoList)) {
			// Not reached from sortByFirstLetterList, which checks for emptiness first; this map
			// cannot be modified.
			firstLetter2BaseMenuDtoListMap = Collections.emptyMap();
		} else {
			firstLetter2BaseMenuDtoListMap = new HashMap<String, List<BaseMenuDto>>();

			for (BaseMenuDto baseMenuDto : baseMenuDtoList) {
				String name = null;
				if (baseMenuDto instanceof ActivityMenuDto) {
					ActivityMenuDto activityMenuDto = (ActivityMenuDto) baseMenuDto;
					name = activityMenuDto.getName();
				} else if (baseMenuDto instanceof SelectionMenuDto) {
					SelectionMenuDto selectionMenuDto = (SelectionMenuDto) baseMenuDto;
					name = selectionMenuDto.getAccount().getRealName();
				} else if (baseMenuDto instanceof SelectionAndActivityMenuDto) {
					SelectionAndActivityMenuDto selectionAndActivityMenuDto = (SelectionAndActivityMenuDto) baseMenuDto;
					name = selectionAndActivityMenuDto.getAccount().getRealName();
				}

				// Entries with no name, or whose pinyin conversion throws or returns null, are
				// dropped from the result entirely rather than placed under "#".
				if (name == null) {
					continue;
				}

				String firstLetter = null;

				try {
					firstLetter = PinyinUtil.toPinyinUpperF(context, name);
				} catch (Exception e) {
				}

				if (firstLetter == null) {
					continue;
				}

				char ch = firstLetter.charAt(0);
				// The key is the whole returned string when its first character is a letter, so a
				// name whose result starts with a digit or symbol lands in the "#" group.
				if ((ch < 'A' || ch > 'Z') && (ch < 'a' || ch > 'z')) {
					firstLetter = "#";
				}

				// Groups are created on first use; entries keep their input order inside each
				// group.
				List<BaseMenuDto> bmd = firstLetter2BaseMenuDtoListMap.get(firstLetter);
				if (bmd == null) {
					bmd = new ArrayList<BaseMenuDto>();

					firstLetter2BaseMenuDtoListMap.put(firstLetter, bmd);
				}

				bmd.add(baseMenuDto);
			}
		}

		return firstLetter2BaseMenuDtoListMap;
	}
}
