/*
 * Decodes an image file in two passes. The first pass reads only its bounds; the second decodes
 * with the largest power-of-two sample size that keeps both sides at or above the requested size.
 */
package com.selmelia.wpchat.nbrrt.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 按需要的尺寸缩小采样解码图片，避免大图占满内存
 */
public abstract class BitmapDecoderUtils {

    /**
     * 解码后的宽高不小于reqWidth、reqHeight(原图更小时按原图)，文件不存在或不是图片时返回null
     */
    public static Bitmap decodeSampledBitmapFromFile(String fileName, int reqWidth, int reqHeight) {
        if (fileName == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fileName, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(fileName, options);
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        // Example: a 4000x3000 file requested at 800x800 stops at 2 (2000x1500), not 4, because
        // 3000/4 = 750 is below 800.
        while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

}
