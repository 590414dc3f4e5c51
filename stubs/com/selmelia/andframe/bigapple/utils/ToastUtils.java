// Stands in for the andframe library class ToastUtils: shows toasts, from any thread or through a handler.
package com.selmelia.andframe.bigapple.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public abstract class ToastUtils {

    public static void displayTextShort(Context context, String text) {
        display(context, text, Toast.LENGTH_SHORT);
    }

    public static void displayTextLong(Context context, String text) {
        display(context, text, Toast.LENGTH_LONG);
    }

    public static void displayTextShort2Handler(final Context context, final String text, Handler handler) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                displayTextShort(context, text);
            }
        });
    }

    public static void displayTextLong2Handler(final Context context, final String text, Handler handler) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                displayTextLong(context, text);
            }
        });
    }

    /**
     * Called off the main thread, the toast is posted to the main thread.
     */
    private static void display(final Context context, final String text, final int duration) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, duration).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, duration).show();
                }
            });
        }
    }
}
