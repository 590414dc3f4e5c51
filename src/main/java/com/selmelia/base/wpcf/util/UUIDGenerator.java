/*
 * Builds a random 16-byte value from a UUID, with the high 64 bits first and then the low 64 bits,
 * both in big-endian order.
 */
package com.selmelia.base.wpcf.util;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * 生成16字节的随机UUID，用作消息序列号
 */
public class UUIDGenerator {

    public static byte[] generateBytes() {
        UUID uuid = UUID.randomUUID();
        return ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits()).array();
    }
}
