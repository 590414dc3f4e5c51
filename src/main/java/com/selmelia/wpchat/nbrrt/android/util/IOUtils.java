/*
 * Thin wrapper that streams an InputStream into a file by handing both to Commons IO
 * FileUtils.copyInputStreamToFile.
 */
package com.selmelia.wpchat.nbrrt.android.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public abstract class IOUtils {

    /**
     * 把输入流写入文件(父目录不存在时创建)，写完关闭输入流
     */
    public static void inputStreamToFile(InputStream in, String fileName) throws IOException {
        org.apache.commons.io.FileUtils.copyInputStreamToFile(in, new File(fileName));
    }

}
