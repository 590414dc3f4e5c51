/*
 * Static helpers that create, title and show a ProgressDialog in one call, and close one later
 * through a Handler. The shorter overloads chain down to the full one, defaulting first to a
 * cancelable dialog and then to a fixed default title.
 */
package com.selmelia.wpchat.nbrrt.android.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

public abstract class ProgressDialogUtil {

    public static ProgressDialog createAndShow(Context context, String text, boolean cancelable){
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(text);
        progressDialog.setCancelable(cancelable);
        progressDialog.show();

        return progressDialog;
    }

    public static ProgressDialog createAndShow(Context context, String text){
        return createAndShow(context, text, true);
    }

    public static ProgressDialog createAndShow(Context context){
        return createAndShow(context, "请稍后");
    }

    public static void dismis(final ProgressDialog progressDialog, Handler handler){
        if (progressDialog == null || handler == null) {
            return;
        }

        // The dismissal is posted rather than run directly so that code on a worker thread can
        // close the dialog on the Handler's thread. A null dialog or a null handler makes the call
        // do nothing.
        handler.post(new Runnable(){
            @Override
            public void run(){
                progressDialog.dismiss();
            }
        });
    }
}
