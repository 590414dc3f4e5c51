// Stands in for the andframe library class FileUtils: quiet recursive delete and whole-file reads.
package com.selmelia.andframe.bigapple.io;

import java.io.File;
import java.io.IOException;

public abstract class FileUtils {

    /**
     * Deletes a file or a whole directory; a null or missing path and any failure are ignored.
     */
    public static void deleteFileOrDirectoryQuietly(String path) {
        if (path != null) {
            org.apache.commons.io.FileUtils.deleteQuietly(new File(path));
        }
    }

    public static byte[] readFileToByteArray(File file) throws IOException {
        return org.apache.commons.io.FileUtils.readFileToByteArray(file);
    }
}
