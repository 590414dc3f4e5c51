// Stands in for the andframe library class ActionUtils: starts system actions.
package com.selmelia.andframe.bigapple.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public abstract class ActionUtils {

    /**
     * 打开短信编辑界面，收件人与内容已填好
     */
    public static void sendSmsByPhoneAndContext(Context context, String phone, String content) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
        intent.putExtra("sms_body", content);
        context.startActivity(intent);
    }
}
