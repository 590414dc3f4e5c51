/*
 * Front end over AnBitmapUtilsFace for avatars and question images, plus helpers that write
 * bitmaps as JPEG files and clear cached images. Avatar loads use a drawable resource as both the
 * loading and the fail image and always decode at the 800 size. Question images may ask for the
 * 2048 size instead. Clearing and the blocking loader call AnBitmapUtilsFace's package-level
 * methods, so everything here shares its memory and disk caches.
 */
package com.selmelia.wpchat.nbrrt.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.selmelia.andframe.bigapple.bitmap.AfterClearCacheListener;
import com.selmelia.wpchat.nbrrt.android.R;
import com.selmelia.wpchat.nbrrt.android.entity.Account;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 头像、问题图片的加载(经AnBitmapUtilsFace缓存)与图片保存
 */
public abstract class BitmapUtils {

    /**
     * 加载头像等图片，加载中和失败时显示默认头像
     */
    public static void loadImg4Url(Context context, ImageView imageView, String url) {
        loadImg(context, imageView, url, R.drawable.default_avatar_shadow);
    }

    public static void loadImg4Url(Context context, ImageView imageView, Account account) {
        loadImg4Url(context, imageView, account, R.drawable.default_avatar_shadow);
    }

    /**
     * 加载用户头像，用户为null或没有头像时显示defaultResId
     */
    public static void loadImg4Url(Context context, ImageView imageView, Account account, int defaultResId) {
        loadImg(context, imageView, account == null ? null : account.getPhotoUrl(), defaultResId);
    }

    private static void loadImg(Context context, ImageView imageView, String url, int defaultResId) {
        // The placeholder is decoded from resources on every call, and the same bitmap stands in
        // both while loading and on failure.
        Bitmap defaultBitmap = BitmapFactory.decodeResource(context.getResources(), defaultResId);
        AnBitmapUtilsFace.display(imageView, url, defaultBitmap, defaultBitmap, false);
    }

    /**
     * 加载问题图片
     *
     * @param fullSize true时按原图大小显示
     */
    public static void loadImg4QuestionUrl(Context context, ImageView imageView, String url, boolean fullSize) {
        // Null placeholders leave the view empty while loading and after a failed load.
        AnBitmapUtilsFace.display(imageView, url, null, null, fullSize);
    }

    /**
     * 阻塞下载图片(需在后台线程调用)，失败时返回null
     */
    public static Bitmap getHttpBitmap(String url) {
        // 800 equals DISPLAY_SIZE, so this shares cache entries with display calls made without
        // fullSize.
        return AnBitmapUtilsFace.loadBitmap(url, 800);
    }

    /**
     * 保存为jpg文件，bitmap为null时不保存
     */
    public static void saveBitmap2FileName(Bitmap bitmap, String fileName) {
        if (bitmap == null) {
            return;
        }
        // Parent directories are created first so that FileOutputStream can open the file.
        FileUtils.initParentDir(fileName);
        OutputStream out = null;
        try {
            out = new FileOutputStream(new File(fileName));
            // The output is always JPEG at quality 90, whatever extension fileName carries.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            LogUtils.error(e);
        } finally {
            // Closes the stream even when opening or compressing failed; closeQuietly accepts the
            // null left by a failed open.
            org.apache.commons.io.IOUtils.closeQuietly(out);
        }
    }

    /**
     * 缩放为width x height后保存
     */
    public static void saveBitmap2FileName(Bitmap bitmap, String fileName, int width, int height) {
        if (bitmap == null) {
            return;
        }
        // With filtering on, createScaledBitmap returns a new bitmap of exactly width x height, so
        // the aspect ratio is not kept.
        saveBitmap2FileName(Bitmap.createScaledBitmap(bitmap, width, height, true), fileName);
    }

    /**
     * 清除url的图片缓存，完成后在主线程回调listener(可为null)
     */
    public static void clearByKey(Context context, final String url, final AfterClearCacheListener listener) {
        // The handler is created on the calling thread but bound to the main looper, so the
        // listener runs on the main thread wherever this method is called from.
        final Handler handler = new Handler(Looper.getMainLooper());
        ThreadUtils.excute(new Runnable() {
            @Override
            public void run() {
                if (url != null) {
                    // Cache removal and file deletion run on the worker thread. The listener is
                    // still called when url is null.
                    AnBitmapUtilsFace.clear(url);
                }
                if (listener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.afterClearCache(0);
                        }
                    });
                }
            }
        });
    }

}
