/*
 * Callback that reports a new integer progress value to its listener.
 */
package com.selmelia.wpchat.nbrrt.android.view.listener;

public interface OnProgressListener {
    void onProgressChanged(int progress);
}
