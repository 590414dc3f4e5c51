/*
 * Maps a chat message id to fixed local paths for the full-size image, the small image and the
 * voice clip, and reads, writes and deletes those files. Paths are built only from Constants and
 * the id, so the same id always yields the same file. Writes go through saveBytes and reads
 * through getFileBytes, both using commons-io.
 */
package com.selmelia.wpchat.nbrrt.android.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.selmelia.wpchat.nbrrt.android.common.Constants;

import java.io.File;
import java.io.IOException;

/**
 * 聊天图片、语音的本地文件。图片：大图 IMAGE_PATH + id + ".jpg"，小图 IMAGE_PATH + id + "_small.jpg"；语音：VOICE_PATH + id + ".amr"
 */
public abstract class FileUtils {

    /**
     * Delegates to FilePathUtils so that both classes agree on the full-size path.
     */
    public static String getDrawableFileName(String id) {
        return FilePathUtils.getImagesFileName(id);
    }

    private static String getDrawableSmallFileName(String id) {
        return Constants.IMAGE_PATH + id + Constants.IMAGE_SMALL_POSTFIX + "." + Constants.IMAGE_EXT;
    }

    private static String getVoiceFileName(String id) {
        return Constants.VOICE_PATH + id + "." + Constants.VOICE_EXT;
    }

    /**
     * 大图是否已在本地
     */
    public static boolean isDrawableExists(String id) {
        return new File(getDrawableFileName(id)).exists();
    }

    /**
     * 本地的大图，没有大图时用小图，都没有时为null
     */
    public static Drawable getDrawable(String id) {
        // Falls back to the small file without checking that it exists. For a missing file the
        // decoder yields null, and so does this method.
        String fileName = isDrawableExists(id) ? getDrawableFileName(id) : getDrawableSmallFileName(id);
        // 900 is the minimum size each side keeps when BitmapDecoderUtils subsamples.
        Bitmap bitmap = BitmapDecoderUtils.decodeSampledBitmapFromFile(fileName, 900, 900);
        return bitmap == null ? null : new BitmapDrawable(bitmap);
    }

    public static byte[] getDrawableBytes(String id) throws IOException {
        // Throws IOException when the full-size file is missing or unreadable.
        return getFileBytes(getDrawableFileName(id));
    }

    public static void saveDrawable(String id, byte[] bytes) {
        saveBytes(getDrawableFileName(id), bytes);
    }

    public static void saveDrawableSmall(String id, byte[] bytes) {
        saveBytes(getDrawableSmallFileName(id), bytes);
    }

    public static void deleteDrawable(String id) {
        // Deletes both sizes. A missing file is skipped, since File.delete then returns false
        // without throwing.
        new File(getDrawableFileName(id)).delete();
        new File(getDrawableSmallFileName(id)).delete();
    }

    /**
     * 本地有小图时返回小图路径，否则有大图时返回大图路径，都没有时返回""
     */
    public static String getChatSmallOrBigPicPath(String id) {
        String small = getDrawableSmallFileName(id);
        // When both sizes exist, the small file wins.
        if (new File(small).exists()) {
            return small;
        }
        return isDrawableExists(id) ? getDrawableFileName(id) : "";
    }

    public static void saveVoice(String id, byte[] bytes) {
        saveBytes(getVoiceFileName(id), bytes);
    }

    public static byte[] getVoiceBytes(String id) throws IOException {
        return getFileBytes(getVoiceFileName(id));
    }

    public static void deleteVoice(String id) {
        new File(getVoiceFileName(id)).delete();
    }

    /**
     * 创建文件所在的目录
     */
    public static void initParentDir(String fileName) {
        File parent = new File(fileName).getParentFile();
        if (parent != null) {
            // mkdirs creates every missing ancestor and does nothing if the directory already
            // exists.
            parent.mkdirs();
        }
    }

    public static void createDir(File dir) {
        dir.mkdirs();
    }

    public static void saveToSDCard(String fileName, Bitmap bitmap) {
        BitmapUtils.saveBitmap2FileName(bitmap, fileName);
    }

    public static void copyFile(File src, File dest) throws IOException {
        org.apache.commons.io.FileUtils.copyFile(src, dest);
    }

    public static byte[] getFileBytes(String fileName) throws IOException {
        return org.apache.commons.io.FileUtils.readFileToByteArray(new File(fileName));
    }

    private static void saveBytes(String fileName, byte[] bytes) {
        try {
            // commons-io creates missing parent directories here. An IOException is only logged
            // and not rethrown, so callers get no signal of a failed write.
            org.apache.commons.io.FileUtils.writeByteArrayToFile(new File(fileName), bytes);
        } catch (IOException e) {
            LogUtils.error(e);
        }
    }

}
