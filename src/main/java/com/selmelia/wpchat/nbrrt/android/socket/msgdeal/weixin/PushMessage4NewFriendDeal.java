/*
 * Turns a pushed contact-matching result into new-friend rows for the logged-in user. The push
 * text must be a JSON object holding four arrays of "phone,accountId" strings. Each array gives
 * its entries a fixed state code: dealFriPhoneSet 4, waitVerifyPhoneSet 2, addFriPhoneSet 3 and
 * alreadyFriPhoneSet 1, all marked unread. Old rows for the same pairs are deleted and the full
 * list is reinserted. The collected account ids then go to AccountModel so missing user records
 * are added, and a broadcast follows. Empty text does nothing, and any error is logged and stops
 * everything after it.
 */
package com.selmelia.wpchat.nbrrt.android.socket.msgdeal.weixin;

import android.content.Intent;
import android.util.Log;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.nbrrt.android.db.NewFriendDao;
import com.selmelia.wpchat.nbrrt.android.entity.friend.NewFriend;
import com.selmelia.wpchat.nbrrt.android.model.user.AccountModel;
import com.selmelia.wpchat.nbrrt.android.socket.msgdeal.AbstractMessageDeal;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.quatenex.weixinserver.message.PushMessage;
import net.quatenex.weixinserver.message.common.AbstractMessage;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushMessage4NewFriendDeal extends AbstractMessageDeal{

	@Override
	protected void doDealMessage(AbstractMessage abstractMessage) {
		PushMessage pm = (PushMessage)abstractMessage;
		String message = pm.getMessage();
		if(!Validators.isEmpty(message)){
			try {
				List<NewFriend> insertNewFriendList = new ArrayList<NewFriend>();
				Set<String> accountIdSet = new HashSet<String>();
		        // All four keys must be present, even as empty arrays. getJSONArray throws on a
		        // missing key, and then nothing is stored or broadcast.
		        JSONObject ret = new JSONObject(message);

	        	//手机号跟用户需要处理的
				JSONArray dealFriPhoneSet = ret.getJSONArray("dealFriPhoneSet");
				JSONArray waitVerifyPhoneSet = ret.getJSONArray("waitVerifyPhoneSet");
	        	//手机好跟用户已同意加好友的
				JSONArray addFriPhoneSet = ret.getJSONArray("addFriPhoneSet");
				//手机好跟用户已经是好友的
				JSONArray alreadyFriPhoneSet = ret.getJSONArray("alreadyFriPhoneSet");
		        
		        //通讯录里面已经是帐号的好友 --需要处理
		        int n = dealFriPhoneSet.length();
	        	for(int i = 0;i<n;i++){
	        		NewFriend nf = new NewFriend();
	        		String phone2AcIdStr = dealFriPhoneSet.getString(i);
	        		// Each entry is split on commas; for example, "p,a" gives phone p in temp[0]
	        		// and account id a in temp[1]. An entry with no comma throws
	        		// ArrayIndexOutOfBoundsException and aborts the whole push.
	        		String[] temp = phone2AcIdStr.split(",");
	        		//对方手机号码
	        		nf.setNewFriPhone(temp[0]);
	        		nf.setNewFriAccountId(temp[1]);
	        		nf.setAccountId(loginedUser.getAccountId());
	        		nf.setIsRead(0);
	        		// The four loops differ only in their source array and this state code.
	        		nf.setState(4);
	        		insertNewFriendList.add(nf);		        	
	        		
		        	// A set is used so an account id that appears in several arrays is passed to
		        	// addNotExistUser only once.
		        	accountIdSet.add(temp[1]);
	        	}
		        
		        //通讯录里面已经是帐号的好友 --等待验证
		        n = waitVerifyPhoneSet.length();
	        	for(int i = 0;i<n;i++){
	        		NewFriend nf = new NewFriend();
	        		String phone2AcIdStr = waitVerifyPhoneSet.getString(i);
	        		String[] temp = phone2AcIdStr.split(",");
	        		nf.setNewFriPhone(temp[0]);
	        		nf.setNewFriAccountId(temp[1]);
	        		nf.setAccountId(loginedUser.getAccountId());
	        		nf.setIsRead(0);
	        		nf.setState(2);
	        		insertNewFriendList.add(nf);		        	
	        		
		        	accountIdSet.add(temp[1]);
	        	}

		        //通讯录里面已经是帐号的好友 --同意添加
		        n = addFriPhoneSet.length();
	        	for(int i = 0;i<n;i++){
	        		NewFriend nf = new NewFriend();
	        		String phone2AcIdStr = addFriPhoneSet.getString(i);
	        		String[] temp = phone2AcIdStr.split(",");
	        		nf.setNewFriPhone(temp[0]);
	        		nf.setNewFriAccountId(temp[1]);
	        		nf.setAccountId(loginedUser.getAccountId());
	        		nf.setIsRead(0);
	        		nf.setState(3);
	        		insertNewFriendList.add(nf);		        	
	        		
		        	accountIdSet.add(temp[1]);
	        	}

		        //通讯录里面已经是帐号的好友 --已是好友
		        n = alreadyFriPhoneSet.length();
	        	for(int i = 0;i<n;i++){
	        		NewFriend nf = new NewFriend();
	        		String phone2AcIdStr = alreadyFriPhoneSet.getString(i);
	        		String[] temp = phone2AcIdStr.split(",");
	        		nf.setNewFriPhone(temp[0]);
	        		nf.setNewFriAccountId(temp[1]);
	        		nf.setAccountId(loginedUser.getAccountId());
	        		nf.setIsRead(0);
	        		nf.setState(1);
	        		insertNewFriendList.add(nf);		        	
	        		
		        	accountIdSet.add(temp[1]);
	        	}
	        	
	        	NewFriendDao newFriendDaoAdapter = new NewFriendDao();
	        	//先删除旧记录再插入
	        	newFriendDaoAdapter.deleteByAccountIdAndNewFriendAcountIdBatch(insertNewFriendList);
	        	// Rows for the same pairs are cleared before the insert, so a re-pushed pair ends
	        	// up with only the state from this push.
	        	newFriendDaoAdapter.insertNewFrindBatch(insertNewFriendList);
	        	// This runs after the rows are saved and before the broadcast. The array holds
	        	// every distinct account id from the four lists, and an empty one is passed when
	        	// all lists were empty.
	        	AccountModel.instance(context).addNotExistUser(loginedUser, true, accountIdSet.toArray(new String[accountIdSet.size()]));
	        	
				Intent intent = new Intent("action.new.friend.change.address");
				context.sendBroadcast(intent);
				
			} catch (Exception e) {
				Log.e("wpchat", "", e);
			}
		}
	}
}
