/*
 * Shows a bitmap fitted into the view through three matrices and lets the user drag crop boxes
 * drawn over it. The base matrix fits and centers the image for the current view size, and the
 * supplementary matrix adds shifts in view pixels. Their product, the display matrix, becomes the
 * image matrix and is also passed to every HighlightView, so the boxes follow the image. The box
 * hit at ACTION_DOWN receives each later move as a delta from the previous event.
 */
package com.selmelia.wpchat.nbrrt.android.doodle.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * 裁剪图片：图片按基础矩阵缩放到正好放进视图并居中，补充矩阵是其上再加的平移和缩放；
 * 在图片上画出各个裁剪框(HighlightView)，手指拖动框内移动裁剪框，拖动框的边或角改变它的大小
 */
public class CropImageView extends ImageView {

    /**
     * Drawn in list order over the image. On a touch down, the first box that reports a hit takes
     * the gesture.
     */
    public ArrayList<HighlightView> mHighlightViews = new ArrayList<HighlightView>();

    private Bitmap mBitmap;

    private final Matrix mBaseMatrix = new Matrix();

    private final Matrix mSuppMatrix = new Matrix();

    private final Matrix mDisplayMatrix = new Matrix();

    private final float[] mValues = new float[9];

    private HighlightView mMotionHighlightView;

    private int mMotionEdge;

    private float mLastX;

    private float mLastY;

    public CropImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * 显示bitmap并重算基础矩阵；resetSupp为true时去掉补充矩阵，center为true时把图片居中
     */
    public void setImageBitmapResetBase(Bitmap bitmap, boolean resetSupp, boolean center) {
        // mBitmap is set first because setupBaseMatrix and center read its size. updateMatrix must
        // run before center, which measures through the display matrix.
        mBitmap = bitmap;
        setImageBitmap(bitmap);
        if (resetSupp) {
            mSuppMatrix.reset();
        }
        setupBaseMatrix();
        updateMatrix();
        if (center) {
            center(true, true, false);
        }
    }

    /**
     * 补充矩阵的缩放，1为图片正好放进视图
     */
    public float getScale() {
        mSuppMatrix.getValues(mValues);
        return mValues[Matrix.MSCALE_X];
    }

    /**
     * 比视图小的一边居中，比视图大的一边去掉空白(立即完成，不做动画)
     */
    public void center(boolean horizontal, boolean vertical, boolean animate) {
        if (mBitmap == null) {
            return;
        }
        RectF rect = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        // Maps the bitmap's bounds to where they sit on screen now, so the offsets below are in
        // view pixels. They are added to the supplementary matrix, which keeps them when the base
        // matrix is rebuilt.
        mDisplayMatrix.mapRect(rect);
        float dx = horizontal ? offset(rect.left, rect.right, getWidth()) : 0;
        float dy = vertical ? offset(rect.top, rect.bottom, getHeight()) : 0;
        mSuppMatrix.postTranslate(dx, dy);
        updateMatrix();
    }

    public void add(HighlightView hv) {
        mHighlightViews.add(hv);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setupBaseMatrix();
        updateMatrix();
    }

    private void setupBaseMatrix() {
        mBaseMatrix.reset();
        if (mBitmap == null || getWidth() == 0) {
            return;
        }
        // For a 2000x1000 bitmap in a 1000x1000 view, the scale is min(0.5, 1) = 0.5, giving a
        // 1000x500 image shifted down by 250 to center it. Before layout the width is 0, and the
        // base stays identity until onSizeChanged.
        float scale = Math.min((float) getWidth() / mBitmap.getWidth(), (float) getHeight() / mBitmap.getHeight());
        mBaseMatrix.setScale(scale, scale);
        mBaseMatrix.postTranslate((getWidth() - mBitmap.getWidth() * scale) / 2, (getHeight() - mBitmap.getHeight() * scale) / 2);
    }

    /**
     * 显示矩阵 = 基础矩阵再接补充矩阵，裁剪框随之重算位置
     */
    private void updateMatrix() {
        mDisplayMatrix.set(mBaseMatrix);
        // postConcat applies the supplementary matrix after the base one, so its translations are
        // in view pixels.
        mDisplayMatrix.postConcat(mSuppMatrix);
        setImageMatrix(mDisplayMatrix);
        for (HighlightView hv : mHighlightViews) {
            hv.setMatrix(mDisplayMatrix);
        }
        invalidate();
    }

    private static float offset(float start, float end, int size) {
        // For example, a 400 pixel wide image at left 100 in a 1080 view moves by 340 - 100 = 240.
        // A wider image spanning -200 to 900 moves right by 180 to close the gap. One that already
        // covers the view moves by 0.
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        return end < size ? size - end : 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (HighlightView hv : mHighlightViews) {
            hv.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            for (HighlightView hv : mHighlightViews) {
                int edge = hv.getHit(event.getX(), event.getY());
                if (edge != HighlightView.GROW_NONE) {
                    mMotionHighlightView = hv;
                    mMotionEdge = edge;
                    break;
                }
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (mMotionHighlightView != null) {
                mMotionHighlightView.handleMotion(mMotionEdge, event.getX() - mLastX, event.getY() - mLastY);
                invalidate();
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mMotionHighlightView = null;
            break;
        default:
            break;
        }
        // Stored after every action so that the next ACTION_MOVE measures its delta from this
        // event. Returning true keeps the rest of the gesture coming to this view.
        mLastX = event.getX();
        mLastY = event.getY();
        return true;
    }

}
