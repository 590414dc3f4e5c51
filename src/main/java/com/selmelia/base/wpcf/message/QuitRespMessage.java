/*
 * Reply to a quit notice; it holds only the sequence, and the codec sends it with an empty body.
 */
package com.selmelia.base.wpcf.message;

/**
 * 下线通知的应答，序列号与QuitMessage相同
 */
public class QuitRespMessage {
    private byte[] sequence;

    public byte[] getSequence() {
        return sequence;
    }

    public void setSequence(byte[] sequence) {
        this.sequence = sequence;
    }
}
