/*
 * Business message that passes through the codec as a command, a sequence and raw body bytes, with
 * no parsing of the body.
 */
package com.selmelia.base.wpcf.message;

import com.selmelia.base.wpcf.util.Tools;

/**
 * 业务消息：命令字、16字节序列号、消息体；命令字为负值(最高位为1)的是应答
 */
public class CommonMessage {
    private int command;
    private byte[] sequence;
    private byte[] body;

    public int getCommand() {
        return command;
    }

    public void setCommand(int command) {
        this.command = command;
    }

    public byte[] getSequence() {
        return sequence;
    }

    public void setSequence(byte[] sequence) {
        this.sequence = sequence;
    }

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    /**
     * Shows the command in hex and only the body's length, never its contents; a null body is
     * shown as length 0.
     */
    @Override
    public String toString() {
        return "CommonMessage[command=0x" + Integer.toHexString(command) + ",sequence=" + Tools.toHexString(sequence)
                + ",bodyLength=" + (body == null ? 0 : body.length) + "]";
    }
}
