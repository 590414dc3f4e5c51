// Stands in for bigappleui's com.dazzle.bigappleui.view.NumRadioButton: a RadioButton (tab) that draws an unread-number badge.
package com.dazzle.bigappleui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RadioButton;

public class NumRadioButton extends RadioButton {
    private int num;
    private Drawable badge;
    private final Paint numPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NumRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        numPaint.setColor(Color.WHITE);
        numPaint.setTextAlign(Paint.Align.CENTER);
        numPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
    }

    /**
     * Shows num on the badge drawable badgeRes at the top right of the tab; 0 or less hides the
     * badge.
     */
    public void setNum(int num, int badgeRes) {
        this.num = num;
        badge = num > 0 ? getContext().getResources().getDrawable(badgeRes, null) : null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (num <= 0 || badge == null) {
            return;
        }
        String text = num > 99 ? "99+" : String.valueOf(num);
        Paint.FontMetrics fontMetrics = numPaint.getFontMetrics();
        int textHeight = (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
        int height = textHeight + textHeight / 3;
        int width = Math.max(height, (int) numPaint.measureText(text) + textHeight / 2);
        int left = Math.min(getWidth() - width, getWidth() / 2 + width / 2);
        badge.setBounds(left, 0, left + width, height);
        badge.draw(canvas);
        canvas.drawText(text, left + width / 2f, (height - fontMetrics.ascent - fontMetrics.descent) / 2f, numPaint);
    }
}
