/*
 * Callback that reports a new boolean checked state to its listener.
 */
package com.selmelia.wpchat.nbrrt.android.view.listener;

public interface OnChangedListener {
    void OnChanged(boolean checkState);
}
