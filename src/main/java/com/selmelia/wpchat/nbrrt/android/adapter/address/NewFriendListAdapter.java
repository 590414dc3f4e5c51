/*
 * Backs a list of new-friend entries: each row shows the entry's name, its phone-contact name and
 * the avatar of the account found by the entry's new-friend account id, and the entry's state
 * decides the row's label and tap action. Taps open UserDetailActivity for that account, with
 * boolean extras that choose which buttons that screen shows. Deleting and adding are handed back
 * to the owner through a DelItemListener and a Callback2 set on the adapter. Those listeners are
 * read only when a click happens, so setting them after the list is shown still takes effect.
 */
package com.selmelia.wpchat.nbrrt.android.adapter.address;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.AlertDialogUtils;
import com.selmelia.wpchat.nbrrt.android.R;
import com.selmelia.wpchat.nbrrt.android.activity.UserDetailActivity;
import com.selmelia.wpchat.nbrrt.android.entity.Account;
import com.selmelia.wpchat.nbrrt.android.entity.friend.NewFriend;
import com.selmelia.wpchat.nbrrt.android.interfaces.Callback2;
import com.selmelia.wpchat.nbrrt.android.model.user.AccountModel;
import com.selmelia.wpchat.nbrrt.android.util.BitmapUtils;

import java.util.List;

/**
 * 新好友列表数据适配器
 */
public class NewFriendListAdapter extends BaseAdapter {
    /**
     * Used to inflate rows, look up accounts, load avatars and start activities.
     */
    private final Context context;

    public NewFriendListAdapter(Context activity, List<NewFriend> nfList) {
        this.context = activity;
        this.nfList = nfList;
    }

    /**
     * Rows are read from this list by position. It is held by reference, not copied, and
     * notifyDataSetChanged(List) replaces it whole.
     */
    private List<NewFriend> nfList;

    @Override
    public int getCount() {
        // The row count is just the list size, so the list must be non-null before the adapter is
        // attached.
        return nfList.size();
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
        // A fresh row is inflated on every call and convertView is ignored. Visibility below is
        // only ever switched to VISIBLE, so each row starts from the layout's own state and
        // nothing carries over from an earlier row.
        View view = LayoutInflater.from(context).inflate(R.layout.listview_newfriend_item, null);
        Button btn = (Button) view.findViewById(R.id.btn);
        ImageView leftIcon = (ImageView) view.findViewById(R.id.leftIcon);
        TextView leftText1 = (TextView) view.findViewById(R.id.leftText1);
        TextView leftText2 = (TextView) view.findViewById(R.id.leftText2);
        TextView rightText = (TextView) view.findViewById(R.id.rightText);
        Button rightImage = (Button)view.findViewById(R.id.rightImage);

        final NewFriend nf = nfList.get(position);
        leftText1.setText(nf.getName());
        leftText2.setText("手机联系人：" + nf.getAddressName());
        // The account is looked up by the new friend's account id only to supply the avatar loaded
        // just below.
        Account account = AccountModel.instance(context).getAccountByAccountId(nf.getNewFriAccountId());

        BitmapUtils.loadImg4Url(context, leftIcon, account);

        // A long press opens a single-choice dialog with one delete option. Returning true
        // consumes the press, so the row's click action does not also fire.
        btn.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                AlertDialogUtils.displayAlert4SingleChoice2(context, nf.getName(), true, new String[]{"删除信息"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Choosing delete does nothing when no DelItemListener has been set;
                        // otherwise the entry itself is passed back for the owner to remove.
                        if (delItemListener != null) {
                            delItemListener.deleteItem(nf);
                        }
                    }
                });

                return true;
            }
        });

        // The state picks the label and the extras. For example, state 4 shows its label and opens
        // the detail screen with both the agree and disagree extras. Any value other than 1 to 4
        // leaves the row with no label and no click action.
        switch (nf.getState()) {
            case 1:
                rightText.setText("已添加");
                rightText.setVisibility(View.VISIBLE);
                btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(context, UserDetailActivity.class);
                        intent.putExtra("accountId", nf.getNewFriAccountId());
                        // State 1 asks the detail screen for its message button.
                        intent.putExtra("is.show.msgbtn", true);
                        context.startActivity(intent);
                    }
                });
                break;
            case 2:
                rightText.setText("等待验证");
                rightText.setVisibility(View.VISIBLE);
                btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(context, UserDetailActivity.class);
                        intent.putExtra("accountId", nf.getNewFriAccountId());
                        // States 2 and 3 both open the detail screen with the friend-request
                        // button flag.
                        intent.putExtra("is.show.friendrequestbtn", true);
                        context.startActivity(intent);
                    }

                });
                break;
            case 3:
                // State 3 shows no text label. Instead the rightImage button passes the entry to
                // addNewFriendLister, if one has been set.
                rightImage.setVisibility(View.VISIBLE);
                rightImage.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View v) {
                        if (addNewFriendLister != null) {
                            addNewFriendLister.callback(nf);
                        }
                    }
                });
                btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(context, UserDetailActivity.class);
                        intent.putExtra("accountId", nf.getNewFriAccountId());
                        intent.putExtra("is.show.friendrequestbtn", true);
                        context.startActivity(intent);
                    }
                });
                break;
            case 4:
                rightText.setText("处理好友验证");
                rightText.setVisibility(View.VISIBLE);
                btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(context, UserDetailActivity.class);
                        intent.putExtra("accountId", nf.getNewFriAccountId());
                        // State 4 sets two flags, so the detail screen can offer both accept and
                        // reject.
                        intent.putExtra("is.show.friendaisagreebtn", true);
                        intent.putExtra("is.show.friendagreebtn", true);
                        context.startActivity(intent);
                    }
                });
                break;
            default:
                break;
        }
        return view;
    }

    public void notifyDataSetChanged(List<NewFriend> nfList) {
        this.nfList = nfList;
        // The list is swapped before the base notify, so the redraw it triggers reads the new list
        // in getCount and getView.
        super.notifyDataSetChanged();
    }

    /**
     * The owner implements this to remove an entry chosen from the long-press dialog.
     */
    public interface DelItemListener {
        void deleteItem(NewFriend nf);
    }

    private DelItemListener delItemListener;

    public void setDelItemListener(DelItemListener delItemListener) {
        this.delItemListener = delItemListener;
    }

    /**
     * Called with the entry when the state-3 add button is tapped.
     */
    private Callback2 addNewFriendLister;

    public void setAddNewFriendLister(Callback2 addNewFriendLister) {
        this.addNewFriendLister = addNewFriendLister;
    }

}
