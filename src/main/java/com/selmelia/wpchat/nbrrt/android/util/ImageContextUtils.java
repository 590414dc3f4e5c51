/*
 * Launches system activities to pick a gallery image, take a photo or crop an image. Each call
 * only starts the activity, and the outcome comes back to the caller's onActivityResult under the
 * given requestCode. Camera and crop write to file Uris whose parent directories are created first
 * through FileUtils.initParentDir, so the target activity has somewhere to write.
 */
package com.selmelia.wpchat.nbrrt.android.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.selmelia.wpchat.nbrrt.android.common.Constants;

import java.io.File;

/**
 * 调用系统界面取图片：相册、拍照、裁剪，结果在onActivityResult中以requestCode返回
 */
public abstract class ImageContextUtils {

    /**
     * 从相册选图，选中图片的Uri在返回Intent的getData()中
     */
    public static void getMediaStoreImage(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 拍照，照片存入返回的文件Uri(IMAGE_PATH_TEMP下)
     */
    public static Uri getImageFromCamera(Activity activity, int requestCode) {
        // The timestamp in the name gives every capture its own file under IMAGE_PATH_TEMP.
        String fileName = Constants.IMAGE_PATH_TEMP + "camera_" + System.currentTimeMillis() + "." + Constants.IMAGE_EXT;
        FileUtils.initParentDir(fileName);
        Uri uri = Uri.fromFile(new File(fileName));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        activity.startActivityForResult(intent, requestCode);
        // The caller has to keep this Uri, because with EXTRA_OUTPUT set the photo is written to
        // this file rather than returned in the result Intent.
        return uri;
    }

    /**
     * 裁剪uri的图片，结果以jpg写入outputFileName
     */
    public static void getCutImage(Activity activity, Uri uri, int requestCode, String outputFileName) {
        FileUtils.initParentDir(outputFileName);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // Setting return-data to false while EXTRA_OUTPUT is set asks the crop activity to write
        // the file instead of putting the bitmap in the result Intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(outputFileName)));
        intent.putExtra("outputFormat", "JPEG");
        activity.startActivityForResult(intent, requestCode);
    }

}
