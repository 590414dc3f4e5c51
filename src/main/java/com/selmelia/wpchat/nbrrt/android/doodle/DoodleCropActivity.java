/*
 * Lets the user pick a crop area on an image whose path comes in the "doodle.image.input.path"
 * extra, then writes the cropped JPEG back to that same path. onCreate decodes a down-sampled
 * bitmap and, after a short delay on the main-thread Handler, gives it to the CropImageView. It
 * then starts a worker thread that reads the image matrix and posts back to the main thread to add
 * a centred default HighlightView, which becomes mCrop. The "裁剪" title button cuts mCrop's
 * rectangle out of mBitmap, saves it, returns RESULT_OK and closes the screen.
 */
package com.selmelia.wpchat.nbrrt.android.doodle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.wpchat.nbrrt.android.BaseTitleActivity;
import com.selmelia.wpchat.nbrrt.android.R;
import com.selmelia.wpchat.nbrrt.android.doodle.view.CropImageView;
import com.selmelia.wpchat.nbrrt.android.doodle.view.HighlightView;
import com.selmelia.wpchat.nbrrt.android.util.BitmapDecoderUtils;
import com.selmelia.wpchat.nbrrt.android.util.DialogUtils;
import com.selmelia.wpchat.nbrrt.android.util.FileUtils;
import com.selmelia.wpchat.nbrrt.android.util.LogUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 涂鸦图片裁剪
 */
public class DoodleCropActivity extends BaseTitleActivity {

    /**
     * Crop aspect ratio, used only when both values are nonzero; with either at zero the default
     * box is square and the last setup flag is false.
     */
    private int mAspectX = 0;
    private int mAspectY = 0;
    /**
     * Fixed output size in pixels; only when both are nonzero is the crop redrawn into a new
     * RGB_565 bitmap of this size, otherwise the output keeps the crop rectangle's own size.
     */
    private int mOutputX = 0;
    private int mOutputY = 0;
    private HighlightView mCrop;
    private CropImageView mImageView;
    private Bitmap mBitmap;
    private Handler mHandler = new Handler();
    /**
     * Set by the first crop press, so a later press reuses this bitmap instead of cutting again.
     */
    private Bitmap mCroppedImage;
    private String doodleImageInputPath;

    @Override
    protected TitleBarWraper initTitle() {
        return new TitleBarWraper("裁剪图片", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogUtils.returnAlert(DoodleCropActivity.this);
            }
        }, "裁剪", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mCroppedImage == null) {
                    if (mCrop == null) {
                        ToastUtils.displayTextShort(DoodleCropActivity.this, "截取区域为空");
                        return;
                    }
                    Rect r = mCrop.getCropRect();

                    int width = r.width();
                    int height = r.height();

                    // Copies the crop rectangle of mBitmap one to one into a bitmap of the same
                    // size, e.g. a 300x200 rect whose top-left is (50,40) becomes a 300x200 image.
                    mCroppedImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(mCroppedImage);

                    Rect dstRect = new Rect(0, 0, width, height);
                    canvas.drawBitmap(mBitmap, r, dstRect, null);
                }

                if (mOutputX != 0 && mOutputY != 0) {
                    Bitmap b = Bitmap.createBitmap(mOutputX, mOutputY, Bitmap.Config.RGB_565);
                    Canvas canvas = new Canvas(b);

                    Rect r = mCrop.getCropRect();

                    // Centres the crop horizontally on the output canvas: with mOutputX 500 and a
                    // 300-wide rect, dstX is 250 - 150 = 100.
                    int dstX = (mOutputX / 2) - (r.width() / 2);
                    int dstY = (mOutputY / 2) - (r.width() / 2);

                    Rect dstRect = new Rect(dstX, dstY, dstX + r.width(), dstY + r.height());
                    canvas.drawBitmap(mBitmap, r, dstRect, null);

                    mCroppedImage = b;
                }
                OutputStream outputStream = null;
                try {
                    // The JPEG (quality 75) replaces the input file, so the caller reads the
                    // cropped image from the path it passed in.
                    outputStream = new FileOutputStream(doodleImageInputPath);
                    FileUtils.initParentDir(doodleImageInputPath);
                    mCroppedImage.compress(Bitmap.CompressFormat.JPEG, 75, outputStream);
                    
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                        }
                    }
                }
                // Hands the starting intent back, so the caller gets its own extras, including the
                // path, with the result.
                setResult(RESULT_OK, getIntent());
                finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.doodle_crop);

        mImageView = (CropImageView) findViewById(R.id.image);
        
        doodleImageInputPath = getIntent().getStringExtra("doodle.image.input.path");
        // finish() does not return, so the method returns here to skip the decode and posting below.
        if(TextUtils.isEmpty(doodleImageInputPath)) {
            ToastUtils.displayTextShort(this, "输入或者输出文件地址不能为空");
            finish();
            return;
        }
        
        try {
            // Decodes a down-sampled copy bounded by 1000 x 1000; running out of memory closes the
            // screen instead of crashing.
            mBitmap = BitmapDecoderUtils.decodeSampledBitmapFromFile(doodleImageInputPath, 1000, 1000);
        } catch (OutOfMemoryError e) {
            finish();
            return;
        }

        try {
            // Runs on the main-thread handler after 100 ms. It shows the bitmap, recentres it when
            // its scale is 1, then starts the crop-box setup thread.
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    mImageView.setImageBitmapResetBase(mBitmap, true, true);

                    if (mImageView.getScale() == 1F) {
                        mImageView.center(true, true, false);
                    }

                    new Thread(mRunFaceDetection).start();
                }
            }, 100);
        } catch (Exception e) {
            LogUtils.error("图片加载失败，原因：" + e);
            finish();
        }
    }

    /**
     * Reads the image matrix on the worker thread, then posts back to the handler's thread,
     * because makeDefault adds a view and the image view is invalidated there.
     */
    private Runnable mRunFaceDetection = new Runnable() {
        private Matrix mImageMatrix;

        private HighlightView makeHighlightView() {
            return new HighlightView(mImageView);
        }

        private void makeDefault() {
            HighlightView hv = makeHighlightView();

            int width = mBitmap.getWidth();
            int height = mBitmap.getHeight();

            Rect imageRect = new Rect(0, 0, width, height);

            // The box is four fifths of the shorter side, centred: for a 1000x800 bitmap it is
            // 640x640 at (180,80); with aspect 16:9 the height becomes 640*9/16 = 360.
            int cropWidth = Math.min(width, height) * 4 / 5;
            @SuppressWarnings("SuspiciousNameCombination")
            int cropHeight = cropWidth;

            if (mAspectX != 0 && mAspectY != 0) {
                if (mAspectX > mAspectY) {
                    cropHeight = cropWidth * mAspectY / mAspectX;
                } else {
                    cropWidth = cropHeight * mAspectX / mAspectY;
                }
            }

            int x = (width - cropWidth) / 2;
            int y = (height - cropHeight) / 2;

            RectF cropRect = new RectF(x, y, x + cropWidth, y + cropHeight);
            hv.setup(mImageMatrix, imageRect, cropRect, false, mAspectX != 0 && mAspectY != 0);
            mImageView.add(hv);
        }

        @Override
        public void run() {
            mImageMatrix = mImageView.getImageMatrix();

            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    makeDefault();
                    mImageView.invalidate();
                    // Only when exactly one highlight view exists does it become mCrop and take
                    // focus; otherwise mCrop stays null and the crop button shows the empty-area
                    // toast.
                    if (mImageView.mHighlightViews.size() == 1) {
                        mCrop = mImageView.mHighlightViews.get(0);
                        mCrop.setFocus(true);
                    }
                }
            });

        }
    };
}
