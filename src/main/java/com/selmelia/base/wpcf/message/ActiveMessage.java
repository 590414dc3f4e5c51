/*
 * Heartbeat request from the server; it holds only the sequence, and the codec sends it with an
 * empty body.
 */
package com.selmelia.base.wpcf.message;

/**
 * 服务器发出的心跳请求
 */
public class ActiveMessage {
    private byte[] sequence;

    public byte[] getSequence() {
        return sequence;
    }

    public void setSequence(byte[] sequence) {
        this.sequence = sequence;
    }
}
