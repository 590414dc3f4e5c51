/*
 * Login reply holding the request's sequence and a status code; the codec sends the status as one
 * signed byte, so only -128..127 round-trips.
 */
package com.selmelia.base.wpcf.message;

/**
 * 登录应答，status见WPCFPConstants.TOK_LOGIN_RESP_STATUS_*，0为成功
 */
public class LoginRespMessage {
    private byte[] sequence;
    private int status;

    public byte[] getSequence() {
        return sequence;
    }

    public void setSequence(byte[] sequence) {
        this.sequence = sequence;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
