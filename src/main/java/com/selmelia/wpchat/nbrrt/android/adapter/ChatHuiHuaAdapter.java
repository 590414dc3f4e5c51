/*
 * Builds the conversation list rows, filling each from a ChatHuiHuaItem and wrapping it in a
 * SwipeView that has a delete layout behind it. The item type picks the icon, the delete prompt
 * and the screen a tap opens: type 1 opens a chat, type 2 the news list and type 3 the friend
 * request list. Tapping a row while its delete layout is showing slides the row back instead of
 * opening anything. A long press on the row button, or a tap on the delete layout, shows a
 * one-choice dialog whose choice hands the item to DelMsgListener. notifyDataSetChanged(List)
 * swaps in a new list before the refresh.
 */
package com.selmelia.wpchat.nbrrt.android.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dazzle.bigappleui.view.SwipeView;
import com.selmelia.andframe.bigapple.utils.display.DisplayUtils;
import com.selmelia.wpchat.nbrrt.android.R;
import com.selmelia.wpchat.nbrrt.android.activity.InfoNewsListActivity;
import com.selmelia.wpchat.nbrrt.android.activity.address.FriendRequestListActivity;
import com.selmelia.wpchat.nbrrt.android.activity.chat.ChatActivity;
import com.selmelia.wpchat.nbrrt.android.entity.Account;
import com.selmelia.wpchat.nbrrt.android.entity.msglist.ChatHuiHuaItem;
import com.selmelia.wpchat.nbrrt.android.entity.msglist.MsgList;
import com.selmelia.wpchat.nbrrt.android.model.user.AccountModel;
import com.selmelia.wpchat.nbrrt.android.util.AlertDialogUtils;
import com.selmelia.wpchat.nbrrt.android.util.BitmapUtils;
import com.selmelia.wpchat.nbrrt.android.util.ImageUtils;
import com.selmelia.wpchat.nbrrt.android.util.TextViewHtmlUtil;

import java.util.List;

import net.quatenex.weixinserver.entity.ToType;

public class ChatHuiHuaAdapter extends BaseAdapter {
	private final Activity activity;
	private List<ChatHuiHuaItem> chatHuiHuaItemList;
	private final DelMsgListener delMsgListener;
	

	public ChatHuiHuaAdapter(Activity activity, List<ChatHuiHuaItem> chatHuiHuaItemList,
			DelMsgListener delMsgListener) {
		super();
		this.activity = activity;
		this.chatHuiHuaItemList = chatHuiHuaItemList;
		this.delMsgListener = delMsgListener;
	}

	public int getCount() {
		return chatHuiHuaItemList.size();
	}

	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int id) {
		return 0;
	}

	@SuppressWarnings("deprecation")
	public View getView(final int position, View convertview, ViewGroup parent) {
		// The passed-in view is never reused: each call inflates a new row and wraps it in a new
		// SwipeView, so nothing from an earlier item carries over.
		final View view = LayoutInflater.from(activity).inflate(R.layout.listview_weixin_item, null);
		final Button btn = (Button) view.findViewById(R.id.btn);
		ImageView leftIcon = (ImageView) view.findViewById(R.id.leftIcon);
		TextView t1 = (TextView) view.findViewById(R.id.t1);
		TextView t2 = (TextView) view.findViewById(R.id.t2);
		TextView t3 = (TextView) view.findViewById(R.id.t3);

		final ChatHuiHuaItem chatHuiHuaItem = chatHuiHuaItemList.get(position);
		String deleteTip = null;
		t1.setText(chatHuiHuaItem.getTitle());
		// 25dp is turned into pixels and rounded by adding 0.5 before the int cast, and the result
		// is passed as both size arguments; at density 1.5, 25dp is 37.5px, which becomes 38.
		TextViewHtmlUtil.setTextByBqImg(activity, t2, chatHuiHuaItem.getLastMessage(),
				(int) (DisplayUtils.getPxByDp(activity, 25f) + 0.5f), (int) (DisplayUtils.getPxByDp(activity, 25f) + 0.5f));
		t3.setText(chatHuiHuaItem.getTime());
		final SwipeView swipeView = getSwipeView(view, btn);
		// The type sets the icon, the delete prompt and the tap target; any other type leaves
		// deleteTip null and sets no click listener on the button.
		switch (chatHuiHuaItem.getType()) {
		case 1:
			// 聊天
			deleteTip = "删除对话";
			final MsgList msgList = chatHuiHuaItem.getMsgList();
			// The toType string goes through ToType.valueOf, which throws on a name the enum
			// lacks. A user target loads that account's image, and a group target gets the fixed
			// group icon.
			if (ToType.USER == ToType.valueOf(msgList.getToType())) {
				Account account = AccountModel.instance(activity).getAccountByAccountId(msgList.getToId());
				BitmapUtils.loadImg4Url(activity, leftIcon, account);
			} else if (ToType.GROUP == ToType.valueOf(msgList.getToType())) {
				leftIcon.setBackgroundResource(R.drawable.list_item_group);
			}
			btn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// While the delete layout is revealed, the first tap only closes it and does
					// not navigate.
					if (swipeView.isShowBehind()) {
						swipeView.showContent();
					} else {
						Intent intent = new Intent();
						intent.setClass(activity, ChatActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						// ChatActivity gets toType and toId as extras to pick the conversation.
						intent.putExtra("toType", msgList.getToType());
						intent.putExtra("toId", msgList.getToId());
						activity.startActivity(intent);
					}
				}
			});
			break;
		case 2:
			// 新闻资讯
			deleteTip = "删除所有新闻资讯";
			leftIcon.setBackgroundResource(R.drawable.infonews_icon);
			btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (swipeView.isShowBehind()) {
						swipeView.showContent();
					} else {
						Intent intent = new Intent();
						intent.setClass(activity, InfoNewsListActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						activity.startActivity(intent);
					}
				}
			});
			break;
		case 3:
			// 好友请求
			deleteTip = "删除所有好友请求";
			leftIcon.setBackgroundResource(R.drawable.list_item_add_friend);
			btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (swipeView.isShowBehind()) {
						swipeView.showContent();
					} else {
						Intent intent = new Intent();
						intent.setClass(activity, FriendRequestListActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						activity.startActivity(intent);
					}
				}
			});
			break;
		default:
			break;
		}

		int unreadNum1 = chatHuiHuaItem.getUnreadNum();
		// The badge is only made visible for a positive count; because each row is freshly
		// inflated, a zero count needs no reset.
		if (chatHuiHuaItem.getUnreadNum() > 0) {
			ImageView unreadNum_ = (ImageView) view.findViewById(R.id.unreadNum);
			unreadNum_.setVisibility(View.VISIBLE);
			unreadNum_.setImageBitmap(ImageUtils.getUnreadBitmap(activity.getResources(), unreadNum1));
		}
		// deleteTip is assigned in several branches, so it is copied to a final local that the
		// anonymous listener below can capture.
		final String deleteTipF = deleteTip;

		btn.setOnLongClickListener(new View.OnLongClickListener() {

			public boolean onLongClick(View v) {
				// Choosing the dialog's single item passes this row's item to the listener, and
				// nothing happens when no listener was given; the adapter does not remove the item
				// itself.
				AlertDialogUtils.showSingleItem(activity, deleteTipF, new android.content.DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						if (delMsgListener != null) {
							delMsgListener.deleteMsg(chatHuiHuaItem);
						}
					}

				});
				return true;
			}
		});
		// The swipe wrapper is returned rather than the inflated row, so the list shows the
		// swipeable view.
		return swipeView;
	}

	
	/**
	 * The list reference is replaced before the base refresh, so getCount and getView read the new
	 * list.
	 */
	public void notifyDataSetChanged(List<ChatHuiHuaItem> chatHuiHuaItemList) {
		this.chatHuiHuaItemList = chatHuiHuaItemList;
		super.notifyDataSetChanged();
	}

	/**
	 * Puts the row in front of a delete layout; a tap on the delete layout fires the button's long
	 * click, so both paths reach the same delete dialog.
	 */
	private SwipeView getSwipeView(final View front, final Button btn) {
		SwipeView swipeView = new SwipeView(activity);
		View behindView = LayoutInflater.from(activity).inflate(R.layout.listview_behind_del, null);
		swipeView.addContentAndBehind(front, behindView);// 通过SwipeView添加内容布局和作为背景的删除布局
		// Sets the width of the delete layout once it is fully revealed, taken from a dimension
		// resource.
		swipeView.setBehindWidthRes(R.dimen.behind_eidth);// 修改背景布局的宽度,当item完全显示出来时,背景布局的宽度
		behindView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				btn.performLongClick();
			}
		});
		return swipeView;
	}

	/**
	 * Receives the item the user chose to delete.
	 */
	public interface DelMsgListener {
		void deleteMsg(ChatHuiHuaItem chatHuiHuaItem);
	}

}
