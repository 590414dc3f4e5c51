/*
 * Single callback run when the server connection drops or cannot be made.
 */
package com.selmelia.base.wpcf.listener;

/**
 * 与服务器的连接断开（或连接失败）时回调
 */
public interface DisconnectedListener {

    void onDisconnected();
}
