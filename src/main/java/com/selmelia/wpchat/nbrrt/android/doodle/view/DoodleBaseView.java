/*
 * Common base for the doodle views. It fits a background bitmap into the view with matrix, keeps
 * inverse to turn touches into image coordinates, and draws the background, the doodle and the
 * on-screen marks through that matrix. Subclasses keep their content in image coordinates, so
 * getDoodleBitmap can redraw it 1:1 onto a full-size copy.
 */
package com.selmelia.wpchat.nbrrt.android.doodle.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

import com.selmelia.wpchat.nbrrt.android.util.FileUtils;

/**
 * 涂鸦划线和涂鸦文字的共同部分：背景图居中适应显示，画上的内容按图片坐标记下，合成到原图大小的图片后写回文件
 */
public abstract class DoodleBaseView extends View {

    protected Bitmap bgBitmap;

    /**
     * 图片坐标到视图坐标
     */
    protected final Matrix matrix = new Matrix();

    protected final Matrix inverse = new Matrix();

    /**
     * Scratch pair for mapping one touch point: subclasses fill it with view coordinates and map
     * it through inverse.
     */
    protected final float[] point = new float[2];

    public DoodleBaseView(Context context) {
        super(context);
    }

    public DoodleBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void setBgBitmap(Bitmap bitmap) {
        bgBitmap = bitmap;
        updateMatrix();
        invalidate();
    }

    /**
     * 原图加上画上的内容，大小同原图；没有原图时为null
     */
    public Bitmap getDoodleBitmap() {
        if (bgBitmap == null) {
            return null;
        }
        // Creates a new bitmap on each call, owned by the caller. drawDoodle runs here without the
        // view matrix, and drawMarks is not called, so marks never reach the saved image.
        Bitmap bitmap = Bitmap.createBitmap(bgBitmap.getWidth(), bgBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(bgBitmap, 0, 0, null);
        drawDoodle(canvas);
        return bitmap;
    }

    /**
     * 合成后的图片保存到path
     */
    public void cutViewToFile(String path) {
        Bitmap bitmap = getDoodleBitmap();
        if (bitmap != null) {
            FileUtils.saveToSDCard(path, bitmap);
            // Recycled right after saving, since this copy is used nowhere else.
            bitmap.recycle();
        }
    }

    protected void recycleBg() {
        if (bgBitmap != null) {
            bgBitmap.recycle();
            // Set to null so that onDraw, getDoodleBitmap and the subclasses' touch handlers treat
            // the view as having no image.
            bgBitmap = null;
        }
    }

    /**
     * 在图片坐标下画上的内容(不含原图)
     */
    protected abstract void drawDoodle(Canvas canvas);

    /**
     * 只在屏幕上画、不写进图片的标记
     */
    protected void drawMarks(Canvas canvas) {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    private void updateMatrix() {
        if (bgBitmap == null || getWidth() == 0) {
            return;
        }
        float scale = Math.min((float) getWidth() / bgBitmap.getWidth(), (float) getHeight() / bgBitmap.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - bgBitmap.getWidth() * scale) / 2, (getHeight() - bgBitmap.getHeight() * scale) / 2);
        // Kept in step with matrix so that a touch point maps back onto the same image pixel it
        // covers on screen.
        matrix.invert(inverse);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bgBitmap == null) {
            return;
        }
        canvas.save();
        canvas.concat(matrix);
        canvas.drawBitmap(bgBitmap, 0, 0, null);
        drawDoodle(canvas);
        drawMarks(canvas);
        canvas.restore();
    }

}
