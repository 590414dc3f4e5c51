/*
 * Draws an address-book list whose rows are BaseMenuDto subclasses, and drawItem picks a layout
 * and behaviour for each row type. Menu entries launch the activity class their dto names, and
 * friend rows are wrapped in a SwipeView whose hidden panel deletes the friend. Selection rows
 * show a checkbox that writes its state back into the dto, and split entries become plain text
 * headers. Nothing is deleted here: both the swipe panel and the long-press confirm dialog hand
 * the ActivityMenuDto to the DelFriendListener given at construction, and neither acts when that
 * listener is null.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dazzle.bigappleui.view.SwipeView;
import com.selmelia.wpchat.nbrrt.android.R;
import com.selmelia.wpchat.nbrrt.android.entity.Account;
import com.selmelia.wpchat.nbrrt.android.entity.basemenu.ActivityMenuDto;
import com.selmelia.wpchat.nbrrt.android.entity.basemenu.ActivityMenuDto2;
import com.selmelia.wpchat.nbrrt.android.entity.basemenu.BaseMenuDto;
import com.selmelia.wpchat.nbrrt.android.entity.basemenu.SelectionAndActivityMenuDto;
import com.selmelia.wpchat.nbrrt.android.entity.basemenu.SelectionMenuDto;
import com.selmelia.wpchat.nbrrt.android.entity.basemenu.SplitMenuDto;
import com.selmelia.wpchat.nbrrt.android.model.user.AccountModel;
import com.selmelia.wpchat.nbrrt.android.util.AlertDialogUtils;
import com.selmelia.wpchat.nbrrt.android.util.BitmapUtils;
import com.selmelia.wpchat.nbrrt.android.util.ImageUtils;

import java.util.List;

public class AddressAdapter extends BaseAdapter {

    private List<BaseMenuDto> baseMenuDtoList;

    private final Context context;

    /**
     * May be null; every delete path checks it first, and with null neither the delete panel nor
     * the long-press dialog does anything.
     */
    private final DelFriendListener delFriendListener;

    public AddressAdapter(Context context, List<BaseMenuDto> baseMenuDtoList, DelFriendListener delFriendListener) {
        this.context = context;
        this.baseMenuDtoList = baseMenuDtoList;
        this.delFriendListener = delFriendListener;
    }

    @Override
    public int getCount() {
        return baseMenuDtoList.size();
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

        return drawItem(position, convertView, parent);
    }

    private View drawItem(int position, View convertView, ViewGroup parent) {

        View itemView = null;

        // Branches are tested in order with instanceof and the first match wins. A dto of none of
        // these types returns the bare inflated friend row with none of its fields set, and since
        // convertView is not used, every call builds a new row.
        final BaseMenuDto temp = baseMenuDtoList.get(position);

        itemView = LayoutInflater.from(context).inflate(R.layout.listview_friend_item, null);

        Button btn = (Button) itemView.findViewById(R.id.btn);
        TextView leftText = (TextView) itemView.findViewById(R.id.leftText);
        final CheckBox checkbox = (CheckBox) itemView.findViewById(R.id.checkbox);
        ImageView leftIcon = (ImageView) itemView.findViewById(R.id.leftIcon);
        ImageView unreadNumIcon = (ImageView) itemView.findViewById(R.id.unreadNumIcon);

        if (temp instanceof ActivityMenuDto2) {
            final ActivityMenuDto2 dto2 = (ActivityMenuDto2) temp;
            leftText.setText(dto2.getName());

            // The button launches the dto's activity with its bundle, if any, and runs the dto's
            // callback just before startActivity, so the callback always finishes before the
            // launch.
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(context, dto2.getActivityClass());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    if (dto2.getBundle() != null) {
                        intent.putExtras(dto2.getBundle());
                    }
                    if (dto2.getCallback() != null) {
                        dto2.getCallback().callback();
                    }
                    context.startActivity(intent);
                }

            });

            // Type 1 shows the new-friend icon and the unread badge. The badge bitmap is only set
            // when the count is above 0, so with 0 the badge view is visible but shows what the
            // layout gives it. Type 2 only changes the icon.
            if (1 == dto2.getType()) {
                leftIcon.setBackgroundResource(R.drawable.icon_newf);
                unreadNumIcon.setVisibility(View.VISIBLE);
                if (dto2.getNum() > 0) {
                    unreadNumIcon.setImageBitmap(ImageUtils.getUnreadBitmap(context.getResources(), dto2.getNum()));
                }
            } else if (2 == dto2.getType()) {
                leftIcon.setBackgroundResource(R.drawable.icon_baseaddr);
            }

        } else if (temp instanceof ActivityMenuDto) {
            final ActivityMenuDto dto = (ActivityMenuDto) temp;
            
            // 该公众账号是不可删除的
            final SwipeView swipeView = getSwipeView(itemView, dto);
            // The SwipeView wraps the inflated item, so the views found above stay inside it and
            // keep working; the swipe view is what the list receives for this row.
            itemView = swipeView;
            // This account id is the same constant the long-press handler excludes, so that one
            // row can neither be swiped open nor deleted by long press, though its behind panel is
            // still built.
            if("FF8080813D7CF0C3013D815A97AF0037".equals(dto.getAccountId())) {
                swipeView.setCanSwipe(false);
            }
                
            leftText.setText(dto.getName());

            // 点击事件
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While the delete panel is open, a tap only slides it shut. For example,
                    // swipe open then tap: the first tap closes the panel and a second tap opens
                    // the activity.
                    if(swipeView.isShowBehind()) {
                        swipeView.showContent();
                    }else {
                        Intent intent = new Intent();
                        intent.setClass(context, dto.getActivityClass());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        if (dto.getBundle() != null) {
                            intent.putExtras(dto.getBundle());
                        }
                        context.startActivity(intent);
                    }
                }

            });
            btn.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Long press follows the same rule as tap. Returning true consumes it in both
                    // cases, so the tap listener does not also fire.
                    if(swipeView.isShowBehind()) {
                        swipeView.showContent();
                    }else {
                        if(delFriendListener != null && !"FF8080813D7CF0C3013D815A97AF0037".equals(dto.getAccountId())) {
                            // Confirming passes the dto to the listener; the adapter does not
                            // remove the row or change its list itself.
                            AlertDialogUtils.showSingleItem(context, "您确定要删除该好友？", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    delFriendListener.delFriend(dto);
                                }
                            });
                        }
                    }
                    return true;
                }

            });

            // The avatar is looked up in the local AccountModel by account id and loaded through
            // BitmapUtils with whatever Account that returns.
            Account account = AccountModel.instance(context).getAccountByAccountId(dto.getAccountId());
            BitmapUtils.loadImg4Url(context, leftIcon, account);

        } else if (temp instanceof SelectionMenuDto) {
            // 选择模式
            final SelectionMenuDto dto = (SelectionMenuDto) temp;
            leftText.setText(dto.getAccount().getRealName());

            // 显示checkbox
            checkbox.setVisibility(View.VISIBLE);
            checkbox.setChecked(dto.isChecked());

            // 点击当前时，checkbox随之状态改变
            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // performClick toggles the checkbox and fires its change listener, so a tap
                    // anywhere on the row updates the dto the same way as a tap on the box.
                    checkbox.performClick();
                }
            });

            // 设置checkbox监听器
            checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The checkbox is set from the dto before this listener is attached, so a
                    // row that is drawn again shows an earlier selection.
                    dto.setChecked(isChecked);

                }
            });

            Account account = AccountModel.instance(context).getAccountByAccountId(dto.getAccount().getAccountId());
            BitmapUtils.loadImg4Url(context, leftIcon, account);
        } else if (temp instanceof SelectionAndActivityMenuDto) {
            // 选择模式
            final SelectionAndActivityMenuDto dto = (SelectionAndActivityMenuDto) temp;
            // Unlike the plain selection branch, the checkbox here is not set from the dto and a
            // row tap opens an activity instead of toggling. Only direct taps on the box write
            // back through setChecked.
            leftText.setText(dto.getAccount().getRealName());
            // 显示checkbox
            checkbox.setVisibility(View.VISIBLE);

            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // 点击跳转
                    Intent intent = new Intent();
                    intent.setClass(context, dto.getActivityClass());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    if (dto.getBundle() != null) {
                        intent.putExtras(dto.getBundle());
                    }
                    context.startActivity(intent);
                }
            });

            // 设置checkbox监听器
            checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    dto.setChecked(isChecked);

                }
            });

            Account account = AccountModel.instance(context).getAccountByAccountId(dto.getAccount().getAccountId());
            BitmapUtils.loadImg4Url(context, leftIcon, account);

        } else if (temp instanceof SplitMenuDto) {
            SplitMenuDto splitMenuDto = (SplitMenuDto) temp;
            // Split rows use their own layout whose root is cast to TextView, and the name becomes
            // the header text; the friend row inflated earlier is discarded.
            itemView = (TextView) LayoutInflater.from(context).inflate(R.layout.listview_friend_item_split, null);
            ((TextView) itemView).setText(splitMenuDto.getName());
        }
        
        
        return itemView;
    }

    /**
     * Swaps in the caller's list and redraws; no null check is made, so a null list fails in
     * getCount.
     */
    public void notifyDataSetChanged(List<BaseMenuDto> baseMenuDtoList) {
        this.baseMenuDtoList = baseMenuDtoList;
        notifyDataSetChanged();
    }

    
    /**
     * Builds the swipeable wrapper: content is the visible row, and behind is the delete panel,
     * whose width comes from a dimension resource. Tapping the panel slides it shut and then
     * passes the dto to the listener, and does nothing when no listener is set.
     */
    private SwipeView getSwipeView(View content, final ActivityMenuDto dto) {
        final SwipeView swipeView = new SwipeView(context);
        final View behind = LayoutInflater.from(context).inflate(R.layout.listview_behind_del, null);
        swipeView.addContentAndBehind(content, behind);
        
        swipeView.setBehindWidthRes(R.dimen.behind_eidth);
        behind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(delFriendListener != null) {
                    swipeView.showContent();
                    delFriendListener.delFriend(dto);
                }
            }
        });
        

        return swipeView;
    }
    
    /**
     * The owner of this adapter supplies this callback to carry out a friend deletion. It receives
     * the row's dto, and the adapter does not change its own list after the call.
     */
    public static interface DelFriendListener {
        
        void delFriend(ActivityMenuDto dto);
        
    }
}
