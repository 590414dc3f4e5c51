/*
 * Heartbeat reply; it holds only the sequence, and the codec sends it with an empty body.
 */
package com.selmelia.base.wpcf.message;

/**
 * 心跳应答，序列号与ActiveMessage相同
 */
public class ActiveRespMessage {
    private byte[] sequence;

    public byte[] getSequence() {
        return sequence;
    }

    public void setSequence(byte[] sequence) {
        this.sequence = sequence;
    }
}
