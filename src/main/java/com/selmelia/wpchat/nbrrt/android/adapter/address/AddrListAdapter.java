/*
 * Fills a list with one row per AddrEntity, showing the entity's name on the left and, chosen by
 * its type code, a coloured action label and a full-row button. Types 1 and 3 open
 * UserDetailActivity for the entity's account id, each with a different boolean extra, while type
 * 2 sends an invite text message to the entity's phone through ActionUtils. The list is held by
 * reference, and the list-taking notifyDataSetChanged swaps in a whole new one.
 */
package com.selmelia.wpchat.nbrrt.android.adapter.address;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.ActionUtils;
import com.selmelia.wpchat.nbrrt.android.R;
import com.selmelia.wpchat.nbrrt.android.activity.UserDetailActivity;
import com.selmelia.wpchat.nbrrt.android.content.address.helper.AddrEntity;
import com.selmelia.wpchat.nbrrt.android.resource.TextResource;

import java.util.List;

public class AddrListAdapter extends BaseAdapter {

    private List<AddrEntity> aeList;
    private final Context context;

    /**
     * The list is kept as given with no null check, so a null list makes getCount throw a
     * NullPointerException on the first layout pass.
     */
    public AddrListAdapter(Context context, List<AddrEntity> aeList) {
        this.context = context;
        this.aeList = aeList;

    }

    @Override
    public int getCount() {
        return aeList.size();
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
        // A new row is inflated on every call and convertView is not used, so each row's click
        // listener is bound to exactly the entity at this position.
        View view = LayoutInflater.from(context).inflate(R.layout.listview_addr_item, null);
        Button btn = (Button) view.findViewById(R.id.btn);
        TextView leftText = (TextView) view.findViewById(R.id.leftText);
        ImageView addImage = (ImageView) view.findViewById(R.id.addImage);
        TextView rightText = (TextView) view.findViewById(R.id.rightText);

        final AddrEntity ae = aeList.get(position);

        leftText.setText(ae.getName());
        // Type codes other than 1, 2 and 3 match no branch. Such a row shows only the name, the
        // right label keeps its layout text and the button gets no listener.
        if (1 == ae.getType()) {
            // 存在的账号
            addImage.setVisibility(View.VISIBLE);
            rightText.setText("添加");
            rightText.setTextColor(context.getResources().getColor(R.color.color_green3));
            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(context, UserDetailActivity.class);
                    // The two UserDetailActivity launches differ only in this flag: type 1 asks
                    // for the friend-request button, and type 3 below asks for the message button.
                    intent.putExtra("is.show.friendrequestbtn", true);
                    intent.putExtra("accountId", ae.getAccountId());
                    context.startActivity(intent);
                }
            });
        } else if (2 == ae.getType()) {
            // 不存在的账号
            rightText.setText("邀请");
            rightText.setTextColor(context.getResources().getColor(R.color.color_blue2));
            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    ActionUtils.sendSmsByPhoneAndContext(context, ae.getPhone(), TextResource.getInviteText());
                }
            });
        } else if (3 == ae.getType()) {
            // 已经是好友
            rightText.setText("已添加");
            rightText.setTextColor(context.getResources().getColor(R.color.color_gray_text));
            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(context, UserDetailActivity.class);
                    intent.putExtra("is.show.msgbtn", true);
                    intent.putExtra("accountId", ae.getAccountId());
                    context.startActivity(intent);
                }
            });
        }
        return view;
    }

    /**
     * Replaces the held list with the caller's list, not a copy, and then redraws, so later
     * changes the caller makes to that list show up on the next redraw.
     */
    public void notifyDataSetChanged(List<AddrEntity> aeList) {
        this.aeList = aeList;
        notifyDataSetChanged();
    }
}
