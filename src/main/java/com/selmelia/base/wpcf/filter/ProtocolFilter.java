/*
 * MINA codec filter that turns the message classes into WPCFP packets and back. The encoder first
 * writes the body into a growing buffer so its length is known, then builds the fixed header in
 * front of it. The decoder is fed by CumulativeProtocolDecoder and waits until a whole header and
 * body have arrived. It then dispatches on the command word to build the matching message class
 * and passes it on. Both sides share putField/getField for length-prefixed fields and the
 * DEFAULT_CHARSET string helpers, so login fields must be read in exactly the order they are
 * written.
 */
package com.selmelia.base.wpcf.filter;

import com.selmelia.base.wpcf.core.WPCFPConstants;
import com.selmelia.base.wpcf.message.ActiveMessage;
import com.selmelia.base.wpcf.message.ActiveRespMessage;
import com.selmelia.base.wpcf.message.CommonMessage;
import com.selmelia.base.wpcf.message.LoginMessage;
import com.selmelia.base.wpcf.message.LoginRespMessage;
import com.selmelia.base.wpcf.message.QuitMessage;
import com.selmelia.base.wpcf.message.QuitRespMessage;
import com.selmelia.base.wpcf.util.StringUtils;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.ProtocolDecoderException;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

/**
 * WPCFP协议编解码。每个包为26字节包头加消息体，大端序：
 * <pre>
 * 0  1  起始标志 PK_START_FLAG
 * 1  1  构造时给的标志字节
 * 2  4  消息体长度 (0..MAX_PACKAGE_SIZE)
 * 6  4  命令字
 * 10 16 序列号
 * 26 n  消息体
 * </pre>
 * 登录、下线、心跳及其应答按命令字(TOK_*)解成各自的类，其余命令都是CommonMessage。
 * 登录消息体：用户名、时间戳、签名、登录类型(1字节)、令牌、扩展信息，字符串按DEFAULT_CHARSET，
 * 每个变长字段前为2字节长度(-1表示null)；登录应答为1字节status，下线为1字节reason，其余为空。
 */
public class ProtocolFilter extends ProtocolCodecFilter {

    /**
     * The flag byte goes into byte 1 of every packet this filter writes; the decoder skips that
     * byte without checking it.
     */
    public ProtocolFilter(final byte flag) {
        super(new ProtocolEncoderAdapter() {
            @Override
            public void encode(IoSession session, Object message, ProtocolEncoderOutput out) throws Exception {
                // Starts at 64 bytes and grows as needed, since the body size is not known until
                // all fields are written.
                IoBuffer body = IoBuffer.allocate(64).setAutoExpand(true);
                int command;
                byte[] sequence;
                if (message instanceof CommonMessage) {
                    CommonMessage m = (CommonMessage) message;
                    command = m.getCommand();
                    sequence = m.getSequence();
                    // The body is copied as it is, and its length alone decides the header's
                    // length field.
                    body.put(m.getBody());
                } else if (message instanceof LoginMessage) {
                    LoginMessage m = (LoginMessage) message;
                    command = WPCFPConstants.TOK_LOGIN;
                    sequence = m.getSequence();
                    // Field order here must match the reads in doDecode: user name, timestamp,
                    // signature, one type byte, token, extended info. A null string goes on the
                    // wire as length -1 and comes back as null.
                    putField(body, string2Bytes(m.getUserName()));
                    putField(body, string2Bytes(m.getTimestamp()));
                    putField(body, m.getUserSigh());
                    // loginType is cut to one byte and decoded as a signed byte, so only values
                    // -128..127 come back unchanged; the same holds for status and reason below.
                    body.put((byte) m.getLoginType());
                    putField(body, string2Bytes(m.getToken()));
                    putField(body, m.getExtendedInformation());
                } else if (message instanceof LoginRespMessage) {
                    command = WPCFPConstants.TOK_LOGIN_RESP;
                    sequence = ((LoginRespMessage) message).getSequence();
                    body.put((byte) ((LoginRespMessage) message).getStatus());
                } else if (message instanceof QuitMessage) {
                    command = WPCFPConstants.TOK_QUIT;
                    sequence = ((QuitMessage) message).getSequence();
                    body.put((byte) ((QuitMessage) message).getReason());
                } else if (message instanceof QuitRespMessage) {
                    command = WPCFPConstants.TOK_QUIT_RESP;
                    sequence = ((QuitRespMessage) message).getSequence();
                } else if (message instanceof ActiveMessage) {
                    command = WPCFPConstants.TOK_ACT;
                    sequence = ((ActiveMessage) message).getSequence();
                } else if (message instanceof ActiveRespMessage) {
                    command = WPCFPConstants.TOK_ACT_RESP;
                    sequence = ((ActiveRespMessage) message).getSequence();
                } else {
                    // Any other object makes encoding fail rather than send a packet with no
                    // command.
                    throw new IllegalArgumentException("Unknown message: " + message);
                }
                // flip sets the limit to the bytes written, so remaining() is the body length; a
                // 5-byte CommonMessage body gives length 5 and a 31-byte packet.
                body.flip();
                IoBuffer packet = IoBuffer.allocate(WPCFPConstants.PK_HEAD_LENGTH + body.remaining());
                packet.put(WPCFPConstants.PK_START_FLAG).put(flag).putInt(body.remaining()).putInt(command);
                // Exactly PK_UUID_LENGTH bytes of the sequence are copied, so a sequence shorter
                // than that makes this put fail.
                packet.put(sequence, 0, WPCFPConstants.PK_UUID_LENGTH).put(body);
                // Flipped so the written packet is read from position 0.
                out.write(packet.flip());
            }
        }, new CumulativeProtocolDecoder() {
            @Override
            protected boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
                // Too few bytes for a header: returning false keeps the accumulated bytes and
                // waits for more.
                if (in.remaining() < WPCFPConstants.PK_HEAD_LENGTH) {
                    return false;
                }
                // The header is read with absolute gets, so the position stays at start and a
                // false return leaves nothing consumed.
                int start = in.position();
                int length = in.getInt(start + 2);
                // A wrong start byte or an out-of-range length means the stream has lost sync, so
                // decoding fails with a hex dump of the header instead of guessing.
                if (in.get(start) != WPCFPConstants.PK_START_FLAG || length < 0 || length > WPCFPConstants.MAX_PACKAGE_SIZE) {
                    throw new ProtocolDecoderException("Bad packet header: " + in.getHexDump(WPCFPConstants.PK_HEAD_LENGTH));
                }
                // With length 5, fewer than 31 bytes waiting means the body is still incomplete,
                // so wait.
                if (in.remaining() < WPCFPConstants.PK_HEAD_LENGTH + length) {
                    return false;
                }
                // Skips the start flag, the flag byte and the 4-byte length already read above,
                // landing on the command.
                in.skip(6);
                int command = in.getInt();
                byte[] sequence = new byte[WPCFPConstants.PK_UUID_LENGTH];
                in.get(sequence);
                // getSlice moves the position past exactly length bytes. The next packet therefore
                // starts right after this body even when a case below reads fewer bytes, and reads
                // past the slice fail instead of running into the next packet.
                IoBuffer body = in.getSlice(length);
                switch (command) {
                // Fields are read in the order the encoder writes them; a field with a negative
                // length becomes null.
                case WPCFPConstants.TOK_LOGIN:
                    LoginMessage login = new LoginMessage();
                    login.setSequence(sequence);
                    login.setUserName(bytes2String(getField(body)));
                    login.setTimestamp(bytes2String(getField(body)));
                    login.setUserSigh(getField(body));
                    login.setLoginType(body.get());
                    login.setToken(bytes2String(getField(body)));
                    login.setExtendedInformation(getField(body));
                    out.write(login);
                    break;
                case WPCFPConstants.TOK_LOGIN_RESP:
                    LoginRespMessage loginResp = new LoginRespMessage();
                    loginResp.setSequence(sequence);
                    loginResp.setStatus(body.get());
                    out.write(loginResp);
                    break;
                case WPCFPConstants.TOK_QUIT:
                    QuitMessage quit = new QuitMessage();
                    quit.setSequence(sequence);
                    quit.setReason(body.get());
                    out.write(quit);
                    break;
                case WPCFPConstants.TOK_QUIT_RESP:
                    QuitRespMessage quitResp = new QuitRespMessage();
                    quitResp.setSequence(sequence);
                    out.write(quitResp);
                    break;
                case WPCFPConstants.TOK_ACT:
                    ActiveMessage active = new ActiveMessage();
                    active.setSequence(sequence);
                    out.write(active);
                    break;
                case WPCFPConstants.TOK_ACT_RESP:
                    ActiveRespMessage activeResp = new ActiveRespMessage();
                    activeResp.setSequence(sequence);
                    out.write(activeResp);
                    break;
                // Any command without its own class, including replies with negative commands,
                // becomes a CommonMessage holding a copy of the whole body.
                default:
                    CommonMessage common = new CommonMessage();
                    common.setCommand(command);
                    common.setSequence(sequence);
                    byte[] bytes = new byte[length];
                    body.get(bytes);
                    common.setBody(bytes);
                    out.write(common);
                }
                // After one packet is consumed, returning true makes CumulativeProtocolDecoder
                // call again if bytes remain, so several packets from one read are all decoded.
                return true;
            }
        });
    }

    /**
     * Writes a 2-byte length and then the bytes; null is written as -1 with no data, so null and
     * empty stay distinct.
     */
    private static void putField(IoBuffer buffer, byte[] bytes) {
        if (bytes == null) {
            buffer.putShort((short) -1);
        } else {
            buffer.putShort((short) bytes.length).put(bytes);
        }
    }

    /**
     * Reverse of putField: any negative length gives null, otherwise that many bytes are read and
     * the position moves past them.
     */
    private static byte[] getField(IoBuffer buffer) {
        short length = buffer.getShort();
        if (length < 0) {
            return null;
        }
        byte[] bytes = new byte[length];
        buffer.get(bytes);
        return bytes;
    }

    /**
     * Keeps null as null so putField can mark it with -1, because StringUtils.getBytes would turn
     * null into an empty array.
     */
    private static byte[] string2Bytes(String s) {
        return s == null ? null : StringUtils.getBytes(s, WPCFPConstants.DEFAULT_CHARSET);
    }

    /**
     * Null bytes, as from a -1 field, give a null string.
     */
    private static String bytes2String(byte[] bytes) {
        return StringUtils.newString(bytes, WPCFPConstants.DEFAULT_CHARSET);
    }
}
