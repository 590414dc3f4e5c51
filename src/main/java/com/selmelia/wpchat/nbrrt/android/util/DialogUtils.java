/*
 * Shows a confirm dialog whose positive button finishes the activity. The negative button only
 * dismisses, so the activity stays open.
 */
package com.selmelia.wpchat.nbrrt.android.util;

import android.app.Activity;
import android.content.DialogInterface;

public abstract class DialogUtils {

    /**
     * 询问是否放弃编辑，确定后关闭activity
     */
    public static void returnAlert(final Activity activity) {
        AlertDialogUtils.showConfirm(activity, "放弃当前编辑并返回？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        });
    }

}
