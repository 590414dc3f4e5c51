/*
 * Image helpers that shrink a file to fit a box and save it again, send crop requests to the
 * doodle crop screen, build local paths for profile and question images, and draw the unread-count
 * badge. The resize path decodes first, then scales exactly, then saves. It checks that the output
 * file exists before it optionally deletes the source.
 */
package com.selmelia.wpchat.nbrrt.android.util;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;

import com.selmelia.wpchat.nbrrt.android.common.Constants;
import com.selmelia.wpchat.nbrrt.android.doodle.DoodleCropActivity;
import com.selmelia.wpchat.nbrrt.android.doodle.DoodleMainActivity;

import java.io.File;
import java.io.IOException;

public abstract class ImageUtils {

    /**
     * 把src图片按原比例缩小到maxWidth x maxHeight以内(不放大)，以jpg保存为dest
     *
     * @param deleteSrc 保存后是否删除src
     */
    public static void changeOppositeSize(String src, String dest, int maxWidth, int maxHeight, boolean deleteSrc) throws IOException {
        // The decoded bitmap can still be larger than the box, which the scale step below handles.
        // A null result becomes an IOException.
        Bitmap bitmap = BitmapDecoderUtils.decodeSampledBitmapFromFile(src, maxWidth, maxHeight);
        if (bitmap == null) {
            throw new IOException("不能解码图片：" + src);
        }
        // The scale is the smaller of the two ratios, capped at 1 so a small image is never
        // enlarged. For example, 2000x1000 into an 800x800 box gives min(0.4, 0.8) = 0.4, so the
        // result is 800x400.
        float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
        if (scale < 1f) {
            // Math.max(1, ...) keeps each side at least one pixel when a very thin image rounds
            // down.
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        BitmapUtils.saveBitmap2FileName(bitmap, dest);
        // The existence of the file is the only success check, because the result of
        // saveBitmap2FileName is not used.
        if (!new File(dest).exists()) {
            throw new IOException("不能保存图片：" + dest);
        }
        if (deleteSrc) {
            // The source is removed only after dest is confirmed to exist.
            new File(src).delete();
        }
    }

    /**
     * 在涂鸦的裁剪页(DoodleCropActivity)裁剪：它把outputFileName的图片裁剪后写回outputFileName，
     * 所以uri须是outputFileName这个文件(涂鸦时两者相同)
     */
    public static void getCutImage(Activity activity, Uri uri, int requestCode, String outputFileName) {
        Intent intent = new Intent(activity, DoodleCropActivity.class);
        intent.putExtra(DoodleMainActivity.DOODLE_IMAGE_INPUT_PATH, outputFileName);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 头像大图的本地文件
     */
    public static String getProfilePathBig(String accountId) {
        return Constants.IMAGE_PATH_PROFILE + accountId + "." + Constants.IMAGE_EXT;
    }

    /**
     * 头像小图的本地文件，以"_small.jpg"结尾
     */
    public static String getProfilePathSmall(String accountId) {
        return Constants.IMAGE_PATH_PROFILE + accountId + Constants.IMAGE_SMALL_POSTFIX + "." + Constants.IMAGE_EXT;
    }

    /**
     * 问题图片的本地目录
     */
    public static String getQuestionPicSavePath(String questionId) {
        return Constants.IMAGE_PATH_QUESTION + questionId + "/";
    }

    /**
     * 未读数角标：红色圆点中的白色数字，超过99显示"99+"
     */
    public static Bitmap getUnreadBitmap(Resources resources, int num) {
        // Every size is given in dp and multiplied by density, so the badge has the same physical
        // size on every screen.
        float density = resources.getDisplayMetrics().density;
        String text = num > 99 ? "99+" : String.valueOf(num);
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(11 * density);
        textPaint.setFakeBoldText(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        int height = Math.round(18 * density);
        // The width is never less than the height, so short text draws as a circle and longer text
        // as a pill. For example, density 2 gives a height of 36 and a width of max(36, textWidth
        // + 20).
        int width = Math.max(height, Math.round(textPaint.measureText(text) + 10 * density));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setColor(Color.rgb(0xE5, 0x1C, 0x23));
        // A corner radius of half the height rounds both ends fully.
        canvas.drawRoundRect(new RectF(0, 0, width, height), height / 2f, height / 2f, bgPaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Shifting the baseline by half of (ascent + descent) centres the glyphs vertically, since
        // ascent is negative.
        canvas.drawText(text, width / 2f, height / 2f - (fm.ascent + fm.descent) / 2f, textPaint);
        return bitmap;
    }

}
