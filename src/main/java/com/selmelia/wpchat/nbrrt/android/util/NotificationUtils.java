/*
 * Posts status-bar notifications that reopen FrameActivity when tapped. Both public entry points
 * go through notify. The tab variant first writes the static FrameActivity.gotoTab, while the push
 * variant leaves that field alone and always uses NOTIFICATION_MSG_PUSH as its id.
 */
package com.selmelia.wpchat.nbrrt.android.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.selmelia.wpchat.nbrrt.android.R;
import com.selmelia.wpchat.nbrrt.android.activity.frame.FrameActivity;
import com.selmelia.wpchat.nbrrt.android.common.Constants;

/**
 * 系统通知栏的消息提醒，点击后回到首页(FrameActivity)
 */
public abstract class NotificationUtils {

    private static final String CHANNEL_ID = "wpchat.msg";

    /**
     * 提醒text，首页回到前台时显示frameTab页(同BaseFrameActivity.TAB_0..4)
     *
     * @param notificationId 同一id的提醒只保留最新一条
     */
    public static void notifyToWindow(Context context, String text, int frameTab, int notificationId) {
        // This is a single static slot written before posting, so when several tab notifications
        // are pending the last call decides the tab.
        FrameActivity.gotoTab = frameTab;
        notify(context, text, notificationId);
    }

    /**
     * 服务器推送的消息提醒，首页停留在原来的页
     */
    public static void notifyToWindow4Web(Context context, String message) {
        notify(context, message, Constants.NOTIFICATION_MSG_PUSH);
    }

    private static void notify(Context context, String text, int notificationId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, FrameActivity.class);
        // CLEAR_TOP together with SINGLE_TOP reuses an existing FrameActivity instead of stacking
        // a new one. NEW_TASK is needed because context need not be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // notificationId doubles as the request code, so each id keeps its own PendingIntent and
        // FLAG_UPDATE_CURRENT refreshes it. FLAG_IMMUTABLE is required when targeting recent
        // Android versions.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O a notification needs a channel. Creating a channel that already
            // exists has no effect, so recreating it on every call is harmless.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息提醒", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(R.drawable.logo72new).setContentTitle(context.getString(R.string.app_name)).setContentText(text)
                .setTicker(text).setAutoCancel(true).setWhen(System.currentTimeMillis()).setContentIntent(pendingIntent);
        // Posting with an id that is already showing replaces the earlier notification.
        manager.notify(notificationId, builder.build());
    }

}
