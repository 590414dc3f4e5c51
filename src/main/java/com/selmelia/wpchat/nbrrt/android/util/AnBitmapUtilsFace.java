/*
 * Loads images into ImageViews off the main thread, looking each one up first in an in-memory
 * LruCache, then in a disk cache, then over HTTP. display records the latest url per view and runs
 * loadBitmap through ThreadUtils.excute. It then posts the result back through a main-looper
 * Handler, where stale results are dropped. The two decode sizes share the cache under keys built
 * by cacheKey. Downloads are renamed into the disk cache only after they complete.
 */
package com.selmelia.wpchat.nbrrt.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.selmelia.wpchat.nbrrt.android.common.Constants;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 网络图片异步加载：内存缓存(按url和解码大小) + 磁盘缓存(文件名为url的md5)。不以http开头的url当作本地文件读取
 */
public abstract class AnBitmapUtilsFace {

    /** 非原图显示时解码的最小宽高 */
    private static final int DISPLAY_SIZE = 800;

    /** 原图显示时解码的最小宽高 */
    private static final int FULL_SIZE = 2048;

    /**
     * The capacity is an eighth of the heap limit in bytes, because sizeOf charges each entry its
     * pixel byte count. With a 256 MB heap, the cache holds up to 32 MB of bitmaps.
     */
    private static final LruCache<String, Bitmap> MEMORY_CACHE = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    /** 每个ImageView最后要显示的url，较早的加载结果不再显示到该ImageView */
    private static final Map<ImageView, String> VIEW_URLS = new WeakHashMap<ImageView, String>();

    /**
     * Until init runs, cached files go under Constants.IMAGE_PATH_TEMP/http. After init, lookups
     * use the app cache dir's images folder and no longer see the earlier files.
     */
    private static File diskCacheDir = new File(Constants.IMAGE_PATH_TEMP, "http");

    private static Handler handler;

    public static void init(Context context) {
        diskCacheDir = new File(context.getCacheDir(), "images");
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * 显示url的图片：加载中显示loadingBitmap，失败显示loadFailBitmap
     *
     * @param fullSize true时按原图大小解码(问题图片需可放大查看)，false时缩小到屏幕大小
     */
    public static void display(final ImageView imageView, final String url, Bitmap loadingBitmap, final Bitmap loadFailBitmap,
            final boolean fullSize) {
        synchronized (VIEW_URLS) {
            // The url is recorded before any early return, so a cache hit or a null url also
            // supersedes a pending load for this view. That load's posted result then fails the
            // equals check.
            VIEW_URLS.put(imageView, url);
        }
        Bitmap cached = url == null ? null : MEMORY_CACHE.get(cacheKey(url, fullSize ? FULL_SIZE : DISPLAY_SIZE));
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        // For a null or empty url, the loading image is replaced at once by the fail image.
        imageView.setImageBitmap(loadingBitmap);
        if (url == null || url.length() == 0) {
            imageView.setImageBitmap(loadFailBitmap);
            return;
        }
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        ThreadUtils.excute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = loadBitmap(url, fullSize ? FULL_SIZE : DISPLAY_SIZE);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The check runs on the main thread just before drawing. If the view was
                        // rebound to another url during the load, this result is skipped.
                        synchronized (VIEW_URLS) {
                            if (!url.equals(VIEW_URLS.get(imageView))) {
                                return;
                            }
                        }
                        imageView.setImageBitmap(bitmap == null ? loadFailBitmap : bitmap);
                    }
                });
            }
        });
    }

    /**
     * 内存缓存中的图片(原图优先)，没有时为null
     */
    public static Bitmap getBitmapFromCache(String url) {
        if (url == null) {
            return null;
        }
        // Prefers the 2048 decode. The fallback reads the plain-url key, which holds the 800
        // decode.
        Bitmap full = MEMORY_CACHE.get(cacheKey(url, FULL_SIZE));
        return full != null ? full : MEMORY_CACHE.get(url);
    }

    /**
     * 阻塞加载：内存缓存、磁盘缓存、下载，依次查找，失败时返回null
     */
    static Bitmap loadBitmap(String url, int reqSize) {
        // The key matches the one display uses, so a bitmap decoded for 800 is never returned for
        // a 2048 request.
        Bitmap bitmap = url == null ? null : MEMORY_CACHE.get(cacheKey(url, reqSize));
        if (bitmap != null) {
            return bitmap;
        }
        String fileName = url;
        // Only urls starting with http go through the disk cache. Anything else is decoded
        // directly as a local file path.
        if (url.startsWith("http")) {
            File file = getDiskCacheFile(url);
            // An existing cache file is reused without downloading. download returns false on a
            // non-200 status, on an IOException, or when the rename fails.
            if (!file.exists() && !download(url, file)) {
                return null;
            }
            fileName = file.getPath();
        }
        try {
            bitmap = BitmapDecoderUtils.decodeSampledBitmapFromFile(fileName, reqSize, reqSize);
        } catch (OutOfMemoryError e) {
            LogUtils.error("图片过大：" + url, e);
        }
        if (bitmap != null) {
            MEMORY_CACHE.put(cacheKey(url, reqSize), bitmap);
        }
        return bitmap;
    }

    /**
     * 清除url在内存和磁盘中的缓存
     */
    static void clear(String url) {
        // Removes both size keys. There is one disk file for both sizes, since its name depends
        // only on the url.
        MEMORY_CACHE.remove(url);
        MEMORY_CACHE.remove(cacheKey(url, FULL_SIZE));
        getDiskCacheFile(url).delete();
    }

    private static String cacheKey(String url, int reqSize) {
        // Example: url u requested at 2048 is keyed as u#2048, and at 800 as plain u.
        return reqSize == FULL_SIZE ? url + "#" + FULL_SIZE : url;
    }

    private static File getDiskCacheFile(String url) {
        return new File(diskCacheDir, SecurityUtils.encodeByMD5(url));
    }

    private static boolean download(String url, File file) {
        // Writing to a .tmp sibling and renaming it afterwards keeps a half-written file from
        // appearing under the final name that loadBitmap checks with exists.
        File temp = new File(file.getPath() + ".tmp");
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            try {
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    LogUtils.error("图片下载失败：" + url + " http " + conn.getResponseCode());
                    return false;
                }
                InputStream in = conn.getInputStream();
                org.apache.commons.io.FileUtils.copyInputStreamToFile(in, temp);
            } finally {
                // Runs even when the status check returns early or the copy throws.
                conn.disconnect();
            }
            return temp.renameTo(file);
        } catch (IOException e) {
            LogUtils.error("图片下载失败：" + url, e);
            // Drops any partial temp file before reporting failure.
            temp.delete();
            return false;
        }
    }

}
