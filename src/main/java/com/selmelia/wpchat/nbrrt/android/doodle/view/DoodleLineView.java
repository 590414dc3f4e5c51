/*
 * Records freehand lines over the background. Each ACTION_DOWN starts a Path and a copy of the
 * current paint at the same index of two parallel lists, and each move extends that path.
 * drawDoodle replays the pairs in image coordinates, both on screen and in the saved image.
 */
package com.selmelia.wpchat.nbrrt.android.doodle.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 涂鸦划线：背景图居中适应显示，绘画模式下手指在图上划线(当前画笔的颜色和粗细)。
 * 线条按图片坐标记下，可撤销最后一条(undo)或全部重做(redo)，合成到原图大小的图片后写回文件
 */
public class DoodleLineView extends DoodleBaseView {

    /**
     * Index i of paths pairs with index i of paints; undo and redo change both lists together to
     * keep that pairing.
     */
    private final List<Path> paths = new ArrayList<Path>();

    private final List<Paint> paints = new ArrayList<Paint>();

    /**
     * 当前画笔，粗细为视图上的像素
     */
    private Paint paint;

    /**
     * Null while no finger is down, so a stray ACTION_MOVE adds nothing.
     */
    private Path currentPath;

    /**
     * While false, every touch returns false and is left to other views.
     */
    private boolean draw;

    public DoodleLineView(Context context) {
        super(context);
    }

    public DoodleLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initBgPicBitmap(Bitmap bitmap) {
        setBgBitmap(bitmap);
    }

    /**
     * 设置画笔，strokeWidth单位为dp，之后划的线使用它
     */
    public void initPaint(int color, int strokeWidth) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // For example, 4 dp at density 3 is 12 view pixels.
        paint.setStrokeWidth(strokeWidth * getResources().getDisplayMetrics().density);
    }

    public boolean isDraw() {
        return draw;
    }

    public void setDraw(boolean draw) {
        this.draw = draw;
    }

    /**
     * 撤销最后一条线
     */
    public void undo() {
        if (!paths.isEmpty()) {
            paths.remove(paths.size() - 1);
            paints.remove(paints.size() - 1);
            invalidate();
        }
    }

    /**
     * 重做：去掉全部线条，回到原图
     */
    public void redo() {
        paths.clear();
        paints.clear();
        invalidate();
    }

    public void recycleBitmap() {
        recycleBg();
    }

    @Override
    protected void drawDoodle(Canvas canvas) {
        for (int i = 0; i < paths.size(); i++) {
            canvas.drawPath(paths.get(i), paints.get(i));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!draw || bgBitmap == null || paint == null) {
            return false;
        }
        point[0] = event.getX();
        point[1] = event.getY();
        inverse.mapPoints(point);
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // 线的粗细换算为图片坐标，保存后的图片上与屏幕上看到的一样粗
            Paint linePaint = new Paint(paint);
            // With the image shown at half size, inverse.mapRadius(1f) is 2, so a 12 pixel stroke
            // becomes 24 image pixels and still looks 12 on screen. The copy also keeps later
            // initPaint calls from changing earlier lines.
            linePaint.setStrokeWidth(paint.getStrokeWidth() * inverse.mapRadius(1f));
            currentPath = new Path();
            currentPath.moveTo(point[0], point[1]);
            // The lineTo to the same point gives the path a segment even if the finger never
            // moves.
            currentPath.lineTo(point[0], point[1]);
            paths.add(currentPath);
            paints.add(linePaint);
            break;
        case MotionEvent.ACTION_MOVE:
            if (currentPath != null) {
                currentPath.lineTo(point[0], point[1]);
            }
            break;
        default:
            // ACTION_UP, ACTION_CANCEL and any other action end the current line.
            currentPath = null;
            break;
        }
        invalidate();
        return true;
    }

}
