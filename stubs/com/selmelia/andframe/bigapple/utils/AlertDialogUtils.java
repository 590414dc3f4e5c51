// Stands in for the andframe library class AlertDialogUtils: one-button and list dialogs.
package com.selmelia.andframe.bigapple.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

public abstract class AlertDialogUtils {

    public static void displayAlert(Context context, String title, String message, String buttonText) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(buttonText, null).show();
    }

    public static void displayAlert2Handler(final Context context, final String title, final String message, final String buttonText,
            Handler handler) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                displayAlert(context, title, message, buttonText);
            }
        });
    }

    /**
     * A list of items; a click closes the dialog and goes to the listener with the item index.
     */
    public static void displayAlert4SingleChoice2(Context context, String title, boolean cancelable, String[] items,
            DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context).setTitle(title).setCancelable(cancelable).setItems(items, listener).show();
    }
}
