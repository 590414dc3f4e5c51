/*
 * Shows news items as rows, each with a title cut through StringUtil.cutOut and an icon downloaded
 * by a background task. Rows are recycled through a ViewHolder kept in the view tag. The icon's
 * tag records the InfoNews the row is bound to, so a late download is applied only if the row
 * still shows that item. A tap opens the item's content page in the browser with signed
 * parameters, and a long press forwards to the item's own callback.
 */
package com.selmelia.wpchat.nbrrt.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.nbrrt.android.R;
import com.selmelia.wpchat.nbrrt.android.entity.LoginedUser;
import com.selmelia.wpchat.nbrrt.android.entity.infonews.InfoNews;
import com.selmelia.wpchat.nbrrt.android.util.BitmapUtils;
import com.selmelia.wpchat.nbrrt.android.util.BrowserUtils;
import com.selmelia.wpchat.nbrrt.android.util.SecurityUtils;
import com.selmelia.wpchat.nbrrt.android.util.StringUtil;
import com.selmelia.wpchat.nbrrt.android.util.ThreadUtils;
import com.selmelia.wpchat.nbrrt.android.util.URLUtils;

import java.util.HashMap;
import java.util.List;

public class InfoNewsListAdapter extends BaseAdapter {
    private final Context context;
    private final List<InfoNews> infoNewsList;
    private final LoginedUser loginedUser;
    private final Handler handler;

    public InfoNewsListAdapter(Context context, List<InfoNews> infoNewsList, LoginedUser loginedUser, Handler handler) {
        super();
        this.context = context;
        this.infoNewsList = infoNewsList;
        this.loginedUser = loginedUser;
        this.handler = handler;
    }

    public int getCount() {
        return infoNewsList.size();
    }

    public Object getItem(int arg0) {
        return null;
    }

    public long getItemId(int id) {
        return 0;
    }

    public View getView(int position, View view, ViewGroup viewGroup) {
        // A recycled view brings its holder in its tag, and a null view or a view with no holder
        // gets a new inflated row.
        ViewHolder viewHolder = null;
        if (view != null) {
            viewHolder = (ViewHolder) view.getTag();
        }

        if (viewHolder == null) {
            view = LayoutInflater.from(context).inflate(R.layout.listview_info_item, null);
            viewHolder = new ViewHolder();
            viewHolder.leftIcon = (ImageView) view.findViewById(R.id.leftIcon);
            viewHolder.title = (TextView) view.findViewById(R.id.title);
            viewHolder.btn = (Button) view.findViewById(R.id.btn);
            // The layout's original background is kept as the default icon, to be restored on
            // every bind.
            viewHolder.defaultIcon = viewHolder.leftIcon.getBackground();

            view.setTag(viewHolder);
        }

        final ImageView leftIcon = viewHolder.leftIcon;
        TextView title = viewHolder.title;
        Button btn = viewHolder.btn;
        final InfoNews infoNews = infoNewsList.get(position);
        title.setText(StringUtil.cutOut(infoNews.getTitle(), 50, "..."));

        // 每次绑定都需要重新加载图标
        leftIcon.setBackgroundDrawable(viewHolder.defaultIcon);
        // The tag marks which item this row shows now, and the download callback checks it.
        leftIcon.setTag(infoNews);
        if (!Validators.isEmpty(infoNews.getPictureUrl())) {
            // The download goes through ThreadUtils.excute, and its result is applied through
            // handler.post, so the view is only touched on the handler's thread.
            ThreadUtils.excute(new Runnable() {

                public void run() {
                    if (!Validators.isEmpty(infoNews.getPictureUrl())) {
                        final Bitmap bitmap = BitmapUtils.getHttpBitmap(infoNews.getPictureUrl());
                        // A failed download gives a null bitmap, which leaves the default icon in
                        // place.
                        if (bitmap != null) {
                            handler.post(new Runnable() {

                                public void run() {
                                    // The reference comparison drops stale results. If the row
                                    // shows A and is rebound to B before A's picture arrives, the
                                    // tag is B and A's bitmap is not set.
                                    if (leftIcon.getTag() == infoNews) {
                                        leftIcon.setBackgroundDrawable(new BitmapDrawable(bitmap));
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }

        btn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                HashMap<String, String> paramsMap2 = new HashMap<String, String>();
                paramsMap2.put("accountId", loginedUser.getAccountId());
                paramsMap2.put("id", infoNews.getId());
                // The key is computed from accountId and id, with the account id as the second
                // argument. The URL then carries the same two values together with the key.
                String securyKey = SecurityUtils.getHttpParamsSecuryKey(paramsMap2, loginedUser.getAccountId());

                BrowserUtils.browser(context, URLUtils.addQueryString(
                        loginedUser.getWebsiteConfig().getWebServerUrl() + "/web/information/showInfoContent.htm", new String[]{
                                "accountId", "securyKey", "id"}, new String[]{loginedUser.getAccountId(), securyKey, infoNews.getId()}));
            }
        });

        btn.setOnLongClickListener(new View.OnLongClickListener() {

            public boolean onLongClick(View v) {
                // Returning true consumes the long press even when the item has no callback, so no
                // click follows it.
                if (infoNews.getOnLongClickListener() != null) {
                    infoNews.getOnLongClickListener().callback(infoNews);
                }

                return true;
            }
        });

        return view;
    }

    /**
     * Caches the row's views and its original icon background so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        Drawable defaultIcon;
        ImageView leftIcon;
        TextView title;
        Button btn;
    }
}
