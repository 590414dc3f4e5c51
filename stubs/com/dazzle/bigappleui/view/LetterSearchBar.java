// Stands in for bigappleui's com.dazzle.bigappleui.view.LetterSearchBar: a vertical A-Z (+ "#") index bar reporting the letter under the finger.
package com.dazzle.bigappleui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class LetterSearchBar extends View {
    private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
            "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnLetterChange onLetterChange;
    private OutLetterSeacherBar outLetterSeacherBar;
    private String currentLetter;

    public LetterSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnLetterChange(OnLetterChange onLetterChange) {
        this.onLetterChange = onLetterChange;
    }

    public void setOutLetterSeacherBar(OutLetterSeacherBar outLetterSeacherBar) {
        this.outLetterSeacherBar = outLetterSeacherBar;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = (float) getHeight() / LETTERS.length;
        paint.setTextSize(Math.min(cell * 0.8f, getWidth() * 0.8f));
        for (int i = 0; i < LETTERS.length; i++) {
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + (cell - paint.ascent() - paint.descent()) / 2f, paint);
        }
    }

    /** Down and move report each new letter under the finger; up or cancel ends with outBar. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_MOVE:
            int index = (int) (event.getY() / getHeight() * LETTERS.length);
            String letter = LETTERS[Math.max(0, Math.min(LETTERS.length - 1, index))];
            if (!letter.equals(currentLetter)) {
                currentLetter = letter;
                if (onLetterChange != null) {
                    onLetterChange.letterChange(letter);
                }
            }
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            String outLetter = currentLetter;
            currentLetter = null;
            if (outLetterSeacherBar != null) {
                outLetterSeacherBar.outBar(outLetter);
            }
            return true;
        default:
            return super.onTouchEvent(event);
        }
    }

    public interface OnLetterChange {
        void letterChange(String letter);
    }

    public interface OutLetterSeacherBar {
        void outBar(String outLetter);
    }
}
