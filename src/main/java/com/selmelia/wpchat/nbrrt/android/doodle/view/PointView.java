/*
 * Draws a dark grey anti-aliased dot in the centre of the view, with a diameter of the stroke
 * width in dp, so a brush-size option shows its own size.
 */
package com.selmelia.wpchat.nbrrt.android.doodle.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 画笔粗细的选项：在中间画一个直径为strokeWidth(dp)的圆点
 */
public class PointView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int strokeWidth;

    public PointView(Context context) {
        super(context);
        paint.setColor(Color.DKGRAY);
    }

    public PointView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Converts dp to pixels and halves the result to get the radius. For example, strokeWidth
        // 6 at density 2 gives 12 px across and a radius of 6. A width of 0 gives radius 0.
        float radius = strokeWidth * getResources().getDisplayMetrics().density / 2;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }

}
