/*
 * Server's quit notice holding the sequence and a reason code; the codec sends the reason as one
 * signed byte, so only -128..127 round-trips.
 */
package com.selmelia.base.wpcf.message;

/**
 * 服务器通知客户端下线，reason见WPCFPConstants.TOK_QUIT_STATUS_*，1为被同名用户踢出
 */
public class QuitMessage {
    private byte[] sequence;
    private int reason;

    public byte[] getSequence() {
        return sequence;
    }

    public void setSequence(byte[] sequence) {
        this.sequence = sequence;
    }

    public int getReason() {
        return reason;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }
}
