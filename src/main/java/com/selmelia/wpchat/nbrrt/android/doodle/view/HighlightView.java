/*
 * Holds one crop box in image coordinates, and draws and edits it through the display matrix that
 * CropImageView passes in via setMatrix. getHit turns a touch in view pixels into edge flags or
 * MOVE. handleMotion turns a view-pixel drag into an image-space change of mCropRect, clamped to
 * mImageRect and to a minimum size, then recomputes mDrawRect. Nothing is drawn or hit until setup
 * has given it a crop rect.
 */
package com.selmelia.wpchat.nbrrt.android.doodle.view;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

/**
 * 裁剪框(不是View)：mCropRect是图片坐标中的框，经图片的显示矩阵画在CropImageView上。
 * 有焦点时框外变暗并在四边中点画出拖动柄；拖动时框不超出图片，保持比例时宽高比不变
 */
public class HighlightView {

    /**
     * The edge values are bit flags that getHit ORs together, so a corner is, for example,
     * GROW_LEFT_EDGE | GROW_TOP_EDGE = 5. MOVE is never combined with them.
     */
    static final int GROW_NONE = 0;

    static final int GROW_LEFT_EDGE = 1;

    static final int GROW_RIGHT_EDGE = 2;

    static final int GROW_TOP_EDGE = 4;

    static final int GROW_BOTTOM_EDGE = 8;

    static final int MOVE = 16;

    /**
     * 离边多近(dp)算按住了边
     */
    private static final float HIT_DISTANCE_DP = 20;

    /**
     * 框在屏幕上的最小边长(dp)
     */
    private static final float MIN_SIZE_DP = 25;

    private final CropImageView mContext;

    private final float mDensity;

    /**
     * A copy of the display matrix; only its x scale is read when converting drags.
     */
    private final Matrix mMatrix = new Matrix();

    private Rect mImageRect;

    private RectF mCropRect;

    /**
     * 裁剪框在视图上的位置
     */
    private final RectF mDrawRect = new RectF();

    private boolean mCircle;

    private boolean mMaintainAspectRatio;

    private float mAspectRatio;

    private boolean mFocus;

    private final Paint mOutlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint mDimPaint = new Paint();

    private final Paint mHandlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HighlightView(CropImageView ctx) {
        mContext = ctx;
        mDensity = ctx.getResources().getDisplayMetrics().density;
        mOutlinePaint.setStyle(Paint.Style.STROKE);
        mOutlinePaint.setStrokeWidth(2 * mDensity);
        mOutlinePaint.setColor(0xFFFF8A00);
        mDimPaint.setColor(0x7F000000);
        mHandlePaint.setColor(0xFFFF8A00);
    }

    /**
     * m为图片的显示矩阵，imageRect是整张图片，cropRect是初始裁剪框，都是图片坐标
     */
    public void setup(Matrix m, Rect imageRect, RectF cropRect, boolean circle, boolean maintainAspectRatio) {
        mImageRect = imageRect;
        mCropRect = new RectF(cropRect);
        mCircle = circle;
        mMaintainAspectRatio = maintainAspectRatio;
        // The ratio is fixed from the initial box, for example 1.5 for a 300x200 box, and is the
        // ratio kept during edge drags when mMaintainAspectRatio is set.
        mAspectRatio = cropRect.width() / cropRect.height();
        setMatrix(m);
    }

    /**
     * 图片坐标中的裁剪区域
     */
    public Rect getCropRect() {
        // The float edges are truncated, so 10.7 becomes 10.
        return new Rect((int) mCropRect.left, (int) mCropRect.top, (int) mCropRect.right, (int) mCropRect.bottom);
    }

    public void setFocus(boolean focus) {
        mFocus = focus;
        mContext.invalidate();
    }

    void setMatrix(Matrix m) {
        mMatrix.set(m);
        if (mCropRect != null) {
            mMatrix.mapRect(mDrawRect, mCropRect);
        }
    }

    void draw(Canvas canvas) {
        if (mCropRect == null) {
            return;
        }
        Path path = new Path();
        if (mCircle) {
            path.addOval(mDrawRect, Path.Direction.CW);
        } else {
            path.addRect(mDrawRect, Path.Direction.CW);
        }
        if (mFocus) {
            canvas.save();
            // DIFFERENCE clips away the box so that drawPaint dims only the area outside it;
            // restore removes the clip before the outline is drawn.
            canvas.clipPath(path, Region.Op.DIFFERENCE);
            canvas.drawPaint(mDimPaint);
            canvas.restore();
        }
        canvas.drawPath(path, mOutlinePaint);
        if (mFocus) {
            float radius = 5 * mDensity;
            // The handles sit at the midpoints of the four sides, which also lie on the oval in
            // circle mode.
            canvas.drawCircle(mDrawRect.left, mDrawRect.centerY(), radius, mHandlePaint);
            canvas.drawCircle(mDrawRect.right, mDrawRect.centerY(), radius, mHandlePaint);
            canvas.drawCircle(mDrawRect.centerX(), mDrawRect.top, radius, mHandlePaint);
            canvas.drawCircle(mDrawRect.centerX(), mDrawRect.bottom, radius, mHandlePaint);
        }
    }

    /**
     * 视图上(x, y)按住的是哪几条边，或是框内(MOVE)，或都不是(GROW_NONE)
     */
    int getHit(float x, float y) {
        if (mCropRect == null) {
            return GROW_NONE;
        }
        RectF r = mDrawRect;
        // At density 2, a touch within 40 view pixels of an edge counts. The inVertical and
        // inHorizontal bands limit that test to the edge's length plus the same margin.
        float hit = HIT_DISTANCE_DP * mDensity;
        boolean inVertical = y >= r.top - hit && y < r.bottom + hit;
        boolean inHorizontal = x >= r.left - hit && x < r.right + hit;
        int edge = GROW_NONE;
        if (Math.abs(r.left - x) < hit && inVertical) {
            edge |= GROW_LEFT_EDGE;
        } else if (Math.abs(r.right - x) < hit && inVertical) {
            edge |= GROW_RIGHT_EDGE;
        }
        if (Math.abs(r.top - y) < hit && inHorizontal) {
            edge |= GROW_TOP_EDGE;
        } else if (Math.abs(r.bottom - y) < hit && inHorizontal) {
            edge |= GROW_BOTTOM_EDGE;
        }
        // MOVE is given only when no edge was hit, so a touch near an edge inside the box resizes
        // the box rather than moving it.
        if (edge == GROW_NONE && r.contains(x, y)) {
            edge = MOVE;
        }
        return edge;
    }

    /**
     * 手指在视图上移动了(dx, dy)：移动裁剪框或移动按住的边
     */
    void handleMotion(int edge, float dx, float dy) {
        float[] values = new float[9];
        mMatrix.getValues(values);
        float scale = values[Matrix.MSCALE_X];
        // Converts the drag from view pixels to image pixels; at scale 0.5, for example, a 10
        // pixel move becomes 20 image pixels.
        dx /= scale;
        dy /= scale;
        if (edge == MOVE) {
            // The delta is clamped between the gaps to the image's edges, so the box stops at the
            // border without changing size. With a left gap of 30, dx cannot go below -30.
            dx = Math.max(mImageRect.left - mCropRect.left, Math.min(mImageRect.right - mCropRect.right, dx));
            dy = Math.max(mImageRect.top - mCropRect.top, Math.min(mImageRect.bottom - mCropRect.bottom, dy));
            mCropRect.offset(dx, dy);
        } else {
            // Changes go to a copy so that a rejected change leaves mCropRect as it was.
            RectF r = new RectF(mCropRect);
            if ((edge & GROW_LEFT_EDGE) != 0) {
                r.left = Math.max(mImageRect.left, r.left + dx);
            }
            if ((edge & GROW_RIGHT_EDGE) != 0) {
                r.right = Math.min(mImageRect.right, r.right + dx);
            }
            if ((edge & GROW_TOP_EDGE) != 0) {
                r.top = Math.max(mImageRect.top, r.top + dy);
            }
            if ((edge & GROW_BOTTOM_EDGE) != 0) {
                r.bottom = Math.min(mImageRect.bottom, r.bottom + dy);
            }
            if (mMaintainAspectRatio) {
                // 按左右边时由宽定高，否则由高定宽
                if ((edge & (GROW_LEFT_EDGE | GROW_RIGHT_EDGE)) != 0) {
                    if ((edge & GROW_TOP_EDGE) != 0) {
                        r.top = r.bottom - r.width() / mAspectRatio;
                    } else {
                        // For example, at ratio 1.5, dragging the right edge to a width of 450
                        // puts the bottom 300 below the top.
                        r.bottom = r.top + r.width() / mAspectRatio;
                    }
                } else {
                    r.right = r.left + r.height() * mAspectRatio;
                }
            }
            // At density 2 and scale 0.5, the minimum is 25 * 2 / 0.5 = 100 image pixels, so the
            // box never shows smaller than 25 dp.
            float minSize = MIN_SIZE_DP * mDensity / scale;
            // 太小或(保持比例时)超出图片的改变不做
            if (r.width() >= minSize && r.height() >= minSize && new RectF(mImageRect).contains(r)) {
                mCropRect.set(r);
            }
        }
        // Runs after both branches so that the drawn box matches whatever change was made.
        mMatrix.mapRect(mDrawRect, mCropRect);
    }

}
