/*
 * Null-tolerant wrappers for registering and unregistering a BroadcastReceiver on a Context.
 * Registration listens for the single action string passed in.
 */
package com.selmelia.wpchat.nbrrt.android.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

public abstract class ReceiverUtils {

    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        if (receiver != null) {
            // Only null is screened here; the platform throws IllegalArgumentException for a
            // receiver that was never registered.
            context.unregisterReceiver(receiver);
        }
    }

    public static void registerReceiver(Context context, BroadcastReceiver receiver, String IntentFilterStr) {
        if (receiver != null) {
            context.registerReceiver(receiver, new IntentFilter(IntentFilterStr));
        }
    }
}
