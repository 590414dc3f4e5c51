/*
 * Image viewer driven by a single Matrix. fitCenter sets the scale at which the image fits and is
 * centred, and that scale also becomes the lower zoom bound. onTouchEvent runs a small state
 * machine over zooming, moved and longClicked: a second finger switches to pinch zoom, a single
 * finger past touch slop drags, and a delayed runnable fires the long click unless movement or
 * release cancels it. After every zoom or drag, keepInside clamps the matrix so the image stays
 * centred or fills the view edge to edge.
 */
package com.selmelia.wpchat.nbrrt.android.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * 全屏查看的图片：居中适应显示，双指缩放(最大放大到适应大小的4倍)，单指拖动放大后的图片；
 * 单击和长按(按住的时长由setLongClickTime设定)交给setOnClickListener、setOnLongClickListener
 */
public class SuperImageViewH4 extends ImageView {

    private static final float MAX_ZOOM = 4f;

    /**
     * This is the only source of the displayed transform, and every change to it ends with
     * setImageMatrix.
     */
    private Matrix matrix;

    /**
     * Scratch array that getScale reuses instead of allocating on every move event.
     */
    private final float[] values = new float[9];

    /**
     * 图片适应视图时的缩放，也是能缩小到的最小值
     */
    private float minScale = 1f;

    /**
     * Defaults to the system long-press timeout.
     */
    private int longClickTime = ViewConfiguration.getLongPressTimeout();

    /**
     * Last pointer position, from which the drag delta between move events is computed.
     */
    private float lastX;

    private float lastY;

    /**
     * Finger spacing at the previous zoom step. Each move scales by the ratio of the new spacing
     * to this one.
     */
    private float lastDistance;

    /**
     * Stays true from the second finger down until the next ACTION_DOWN, so lifting one finger
     * does not resume dragging.
     */
    private boolean zooming;

    /**
     * Set once the finger passes touch slop or a second finger lands. It suppresses the click and
     * cancels the long click.
     */
    private boolean moved;

    /**
     * Set by the long-click runnable so the ACTION_UP that follows does not also fire a click.
     */
    private boolean longClicked;

    private final Runnable longClickRunnable = new Runnable() {

        @Override
        public void run() {
            longClicked = true;
            performLongClick();
        }
    };

    public SuperImageViewH4(Context context) {
        super(context);
        init();
    }

    public SuperImageViewH4(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        matrix = new Matrix();
        // The MATRIX scale type makes the view draw with the matrix set here instead of fitting
        // the image itself.
        setScaleType(ScaleType.MATRIX);
        fitCenter();
    }

    /**
     * 按住多少毫秒算长按
     */
    public void setLongClickTime(int longClickTime) {
        // This only affects presses that start after the call, because the delay is read at
        // ACTION_DOWN.
        this.longClickTime = longClickTime;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Every new image resets to the fitted, centred view and discards any zoom.
        fitCenter();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        fitCenter();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A size change refits the image because minScale depends on the view size.
        fitCenter();
    }

    /**
     * 图片缩放到正好放进视图并居中(父类构造时matrix还没有创建)
     */
    private void fitCenter() {
        Drawable drawable = getDrawable();
        // This waits until there is a laid-out view and a drawable with a real intrinsic size.
        // onSizeChanged calls it again once layout provides a width.
        if (matrix == null || drawable == null || getWidth() == 0 || drawable.getIntrinsicWidth() <= 0
                || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // For example, a 1000x500 image in a 500x500 view gives min(0.5, 1) = 0.5, so it draws at
        // 500x250 offset by (0, 125).
        minScale = Math.min((float) getWidth() / width, (float) getHeight() / height);
        matrix.setScale(minScale, minScale);
        matrix.postTranslate((getWidth() - width * minScale) / 2, (getHeight() - height * minScale) / 2);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            lastX = event.getX();
            lastY = event.getY();
            zooming = false;
            moved = false;
            longClicked = false;
            // The long click fires after longClickTime unless a move past slop, a second finger,
            // UP or CANCEL removes it first.
            postDelayed(longClickRunnable, longClickTime);
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            // 第二个手指按下后到抬起都是缩放
            zooming = true;
            moved = true;
            removeCallbacks(longClickRunnable);
            lastDistance = distance(event);
            break;
        case MotionEvent.ACTION_MOVE:
            if (zooming) {
                // This needs two pointers, and a previous spacing of 0 would make the ratio divide
                // by zero.
                if (event.getPointerCount() >= 2 && lastDistance > 0) {
                    float distance = distance(event);
                    float scale = getScale();
                    // The target scale is clamped to [minScale, MAX_ZOOM * minScale]. For example,
                    // minScale 0.5, scale 1.8 and fingers spreading by 1.5x give min(2, 2.7) = 2.
                    float newScale = Math.max(minScale, Math.min(minScale * MAX_ZOOM, scale * distance / lastDistance));
                    // postScale takes a factor, so newScale / scale turns the absolute target into
                    // a relative step. The pivot is the midpoint between the two fingers.
                    matrix.postScale(newScale / scale, newScale / scale, (event.getX(0) + event.getX(1)) / 2,
                            (event.getY(0) + event.getY(1)) / 2);
                    lastDistance = distance;
                    keepInside();
                }
                break;
            }
            float dx = event.getX() - lastX;
            float dy = event.getY() - lastY;
            if (!moved) {
                // Movement within touch slop is treated as jitter. lastX and lastY are not
                // updated, so the distance keeps adding up from the down point.
                if (Math.hypot(dx, dy) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    break;
                }
                // The move that crosses slop only starts the drag and does not shift the image.
                // The first translation comes from the next event.
                moved = true;
                removeCallbacks(longClickRunnable);
            } else {
                matrix.postTranslate(dx, dy);
                keepInside();
            }
            lastX = event.getX();
            lastY = event.getY();
            break;
        case MotionEvent.ACTION_UP:
            removeCallbacks(longClickRunnable);
            // A tap is an UP with no drag, no second finger and no long click.
            if (!moved && !longClicked) {
                performClick();
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            removeCallbacks(longClickRunnable);
            break;
        default:
            break;
        }
        // Every event is consumed, so the whole gesture keeps arriving at this view.
        return true;
    }

    private float getScale() {
        matrix.getValues(values);
        // Scaling is always uniform here, so MSCALE_X stands for both axes.
        return values[Matrix.MSCALE_X];
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    /**
     * 比视图小的一边居中，比视图大的一边不留空白
     */
    private void keepInside() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        // The image bounds are mapped through the matrix to get its current on-screen rectangle.
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(rect);
        matrix.postTranslate(offset(rect.left, rect.right, getWidth()), offset(rect.top, rect.bottom, getHeight()));
        setImageMatrix(matrix);
    }

    private static float offset(float start, float end, int size) {
        // If the image is no larger than the view along this axis, it is shifted to the centre.
        // For example, size 500 and a span of 100..300 gives (500 - 200) / 2 - 100 = 50.
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        // If the image is larger, a gap at the start is pulled back to 0 and a gap at the end back
        // to size; otherwise nothing moves.
        if (start > 0) {
            return -start;
        }
        return end < size ? size - end : 0;
    }

}
