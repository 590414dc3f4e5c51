// Stands in for the andframe library class UUIDUtils: random ids.
package com.selmelia.andframe.bigapple.utils.uuid;

import java.util.UUID;

public abstract class UUIDUtils {

    /**
     * 32位小写十六进制
     */
    public static String createId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
