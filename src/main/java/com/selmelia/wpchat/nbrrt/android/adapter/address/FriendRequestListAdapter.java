/*
 * Lists friend requests one row each, showing the sender's avatar, name, verify message, creation
 * time and a state label. A pending request gets a highlighted background and opens
 * UserDetailActivity with agree and disagree flags, calling the subclass hook doDealClickListener
 * with the sender id just before launching. Other requests hide the add and go views and open the
 * detail page with no flags. A long press on any row offers a single delete item that forwards the
 * sender id to doOnLongClickListener, so subclasses supply both actions.
 */
package com.selmelia.wpchat.nbrrt.android.adapter.address;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelia.base.wpcf.util.DateUtils;
import com.selmelia.wpchat.nbrrt.android.R;
import com.selmelia.wpchat.nbrrt.android.activity.UserDetailActivity;
import com.selmelia.wpchat.nbrrt.android.entity.Account;
import com.selmelia.wpchat.nbrrt.android.entity.friend.FriendRequest;
import com.selmelia.wpchat.nbrrt.android.model.user.AccountModel;
import com.selmelia.wpchat.nbrrt.android.util.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.weixinserver.entity.FriendRequestStateType;

public abstract class FriendRequestListAdapter extends BaseAdapter {

    private List<FriendRequest> friendRequestList;
    private final Context context;

    public FriendRequestListAdapter(Context context, List<FriendRequest> friendRequestList) {
        // Null is replaced by an empty list here so getCount returns 0, but the list-taking
        // notifyDataSetChanged does no such replacement.
        this.friendRequestList = friendRequestList == null ? new ArrayList<FriendRequest>() : friendRequestList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return friendRequestList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every call inflates a new row without using convertView, so each row's listeners capture
        // exactly its own FriendRequest.
        View view = LayoutInflater.from(context).inflate(R.layout.friend_reqeust_list_item, null);
        final FriendRequest friendRequest = friendRequestList.get(position);
        View friendRequestItem = view.findViewById(R.id.friend_request_item);
        TextView friendRequestName = (TextView) view.findViewById(R.id.friend_request_name);
        TextView friendRequestMessage = (TextView) view.findViewById(R.id.friend_request_message);
        TextView friendRequestState = (TextView) view.findViewById(R.id.friend_request_state);
        TextView friendRequestItemTime = (TextView) view.findViewById(R.id.friendRequestItemTime);
        ImageView person_image = (ImageView) view.findViewById(R.id.person_image);

        View friendRequestAdd = view.findViewById(R.id.friend_request_add);
        View friendRequestGo = view.findViewById(R.id.friend_request_go);

        // The avatar is found through the local AccountModel by the sender id. The detail launches
        // below take the id from the request's FromAccount object instead.
        Account account = AccountModel.instance(context).getAccountByAccountId(friendRequest.getFromAccountId());
        BitmapUtils.loadImg4Url(context, person_image, account);

        // 待处理的请求
        if (friendRequest.getState() == FriendRequestStateType.WAIT4HANDLE.getValue()) {
            // Pending state is tested against the value of FriendRequestStateType.WAIT4HANDLE
            // twice: here for the background and click, and again below for the label.
            friendRequestItem.setBackgroundResource(R.drawable.friend_request_item_1);

            friendRequestItem.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(context, UserDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("accountId", friendRequest.getFromAccount().getAccountId());
                    bundle.putBoolean("is.show.friendagreebtn", true);
                    bundle.putBoolean("is.show.friendaisagreebtn", true);
                    intent.putExtras(bundle);
                    // The hook runs before startActivity, so whatever the subclass does for this
                    // sender happens before the detail screen is started.
                    doDealClickListener(friendRequest.getFromAccountId());
                    context.startActivity(intent);
                }
            });
        } else {
            friendRequestItem.setBackgroundResource(R.drawable.friend_request_item_2);
            // INVISIBLE keeps the space these views take in the layout, so handled rows keep the
            // same layout as pending ones.
            friendRequestAdd.setVisibility(View.INVISIBLE);
            friendRequestGo.setVisibility(View.INVISIBLE);

            friendRequestItem.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(context, UserDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("accountId", friendRequest.getFromAccount().getAccountId());
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });
        }

        friendRequestItem.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(friendRequest.getFromName());
                // The dialog has one item, so the which index is not read. Choosing it passes the
                // sender id to the subclass, and the adapter itself removes nothing.
                builder.setItems(new String[]{"删除好友请求"}, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doOnLongClickListener(friendRequest.getFromAccountId());
                    }
                });
                builder.create().show();
                // Returning true consumes the long press, so no normal click fires after the
                // dialog is shown.
                return true;
            }

        });

        friendRequestName.setText(friendRequest.getFromName());
        friendRequestMessage.setText(friendRequest.getVerifyMessage());
        friendRequestItemTime.setText(DateUtils.date2StringByMinute(friendRequest.getCreationTime()));

        // An unknown state falls back to the same label as a pending one, so only AGREE and
        // DISAGREE show a settled label.
        if (friendRequest.getState() == FriendRequestStateType.WAIT4HANDLE.getValue()) {
            // 待处理
            friendRequestState.setText("添加");
        } else if (friendRequest.getState() == FriendRequestStateType.AGREE.getValue()) {
            // 已接受
            friendRequestState.setText("已接受");
        } else if (friendRequest.getState() == FriendRequestStateType.DISAGREE.getValue()) {
            // 已拒绝
            friendRequestState.setText("已拒绝");
        } else {
            friendRequestState.setText("添加");
        }

        return view;
    }

    /**
     * Returns the held list itself, not a copy, so changes made through it show on the next
     * redraw.
     */
    public List<FriendRequest> getFriendRequestList() {
        return friendRequestList;
    }

    /**
     * Replaces the held list and redraws. Unlike the constructor, it does not replace null, so a
     * null list here makes getCount throw.
     */
    public void notifyDataSetChanged(List<FriendRequest> friendRequestList) {
        this.friendRequestList = friendRequestList;
        notifyDataSetChanged();
    }

    /**
     * Called with the sender's account id when a pending row is tapped, before the detail screen
     * starts.
     */
    protected abstract void doDealClickListener(String fromId);

    /**
     * Called with the sender's account id when the delete item of the long-press dialog is chosen.
     */
    protected abstract void doOnLongClickListener(String fromId);

}
