/*
 * Builds the local path of a full-size chat image from its id, IMAGE_PATH and IMAGE_EXT.
 */
package com.selmelia.wpchat.nbrrt.android.util;

import com.selmelia.wpchat.nbrrt.android.common.Constants;

public abstract class FilePathUtils {

    /**
     * 聊天图片(大图)的本地文件名
     */
    public static String getImagesFileName(String id) {
        return Constants.IMAGE_PATH + id + "." + Constants.IMAGE_EXT;
    }

}
