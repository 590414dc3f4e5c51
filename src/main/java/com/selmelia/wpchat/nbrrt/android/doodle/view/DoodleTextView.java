/*
 * Places text items on the background in edit mode. A touch down picks the topmost item under the
 * finger as focusItem, and moves drag it by the change in image coordinates. A release that
 * neither hit an item nor passed the touch slop opens a dialog, whose text becomes a new item at
 * that spot. Each item keeps its own Paint, set from textColor and textSizeSp when it is created
 * or restyled. drawMarks outlines the focused item only while editing.
 */
package com.selmelia.wpchat.nbrrt.android.doodle.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * 涂鸦文字：背景图居中适应显示。编辑模式下点图上的空白处输入文字，文字放在点击处(当前字色、字号)；
 * 点中的文字成为当前文字(有边框)，可拖动，也可改它的颜色和大小。文字按图片坐标记下，可撤销最后一个(undo)
 * 或全部重做(redo)，合成到原图大小的图片后写回文件
 */
public class DoodleTextView extends DoodleBaseView {

    /**
     * Kept in the order the items were added; later items are drawn on top, which is why findItem
     * searches from the end.
     */
    private final List<TextItem> textItems = new ArrayList<TextItem>();

    /**
     * 当前文字，可为null
     */
    private TextItem focusItem;

    private int textColor = Color.BLACK;

    /**
     * In sp; converted to image pixels only when applied to an item.
     */
    private int textSizeSp = 13;

    private boolean edit;

    private final Paint focusPaint = new Paint();

    /**
     * downX and downY are view pixels and only measure the touch slop. lastX and lastY below are
     * image coordinates used for dragging.
     */
    private float downX;

    private float downY;

    private float lastX;

    private float lastY;

    /**
     * Set once the finger has moved at least the touch slop from the down point, and stays true
     * until the next ACTION_DOWN.
     */
    private boolean moved;

    public DoodleTextView(Context context) {
        super(context);
        init();
    }

    public DoodleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        focusPaint.setStyle(Paint.Style.STROKE);
        focusPaint.setColor(Color.GRAY);
    }

    public void initBgImageView(Bitmap bitmap) {
        setBgBitmap(bitmap);
    }

    /**
     * 之后加的文字的大小
     */
    public void setTextSizeSp(int textSizeSp) {
        this.textSizeSp = textSizeSp;
    }

    /**
     * 之后加的文字的颜色
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /**
     * 当前文字改用现在的颜色和大小
     */
    public void changeOnfocusTextColorAndSize() {
        if (focusItem != null) {
            applyColorAndSize(focusItem);
            invalidate();
        }
    }

    public boolean isEdit() {
        return edit;
    }

    public void setEdit(boolean edit) {
        this.edit = edit;
        invalidate();
    }

    /**
     * 撤销最后加的文字
     */
    public void undo() {
        if (!textItems.isEmpty()) {
            // If the removed item was focused, focus is cleared so that no outline is drawn for an
            // item that is gone.
            if (textItems.remove(textItems.size() - 1) == focusItem) {
                focusItem = null;
            }
            invalidate();
        }
    }

    /**
     * 重做：去掉全部文字，回到原图
     */
    public void redo() {
        textItems.clear();
        focusItem = null;
        invalidate();
    }

    public void recycleBgBitmap() {
        recycleBg();
    }

    /**
     * 字号换算为图片坐标，保存后的图片上与屏幕上看到的一样大
     */
    private void applyColorAndSize(TextItem item) {
        item.paint.setColor(textColor);
        // For example, 13 sp at a scaled density of 2 is 26 pixels. With the image shown at half
        // size, inverse.mapRadius(1f) is 2, giving a 52 pixel text size in the image.
        item.paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp, getResources()
                .getDisplayMetrics()) * inverse.mapRadius(1f));
    }

    @Override
    protected void drawDoodle(Canvas canvas) {
        for (TextItem item : textItems) {
            canvas.drawText(item.text, item.x, item.y, item.paint);
        }
    }

    @Override
    protected void drawMarks(Canvas canvas) {
        if (edit && focusItem != null) {
            canvas.drawRect(focusItem.getBounds(), focusPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!edit || bgBitmap == null) {
            return false;
        }
        point[0] = event.getX();
        point[1] = event.getY();
        inverse.mapPoints(point);
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Touching blank space sets focusItem to null, which removes the outline and lets
            // ACTION_UP add text.
            focusItem = findItem(point[0], point[1]);
            downX = event.getX();
            downY = event.getY();
            moved = false;
            break;
        case MotionEvent.ACTION_MOVE:
            if (Math.hypot(event.getX() - downX, event.getY() - downY) >= ViewConfiguration.get(getContext())
                    .getScaledTouchSlop()) {
                moved = true;
            }
            if (focusItem != null) {
                // Dragging starts at once, even within the touch slop. lastX and lastY hold the
                // previous event's image point, which is set at the end of this method.
                focusItem.x += point[0] - lastX;
                focusItem.y += point[1] - lastY;
            }
            break;
        case MotionEvent.ACTION_UP:
            // 点在空白处：输入新的文字
            if (focusItem == null && !moved) {
                // The point passed is in image coordinates, so the new text's left baseline lands
                // where the finger lifted.
                showInputDialog(point[0], point[1]);
            }
            break;
        default:
            break;
        }
        lastX = point[0];
        lastY = point[1];
        invalidate();
        return true;
    }

    /**
     * 从最上面的文字找起
     */
    private TextItem findItem(float x, float y) {
        for (int i = textItems.size() - 1; i >= 0; i--) {
            if (textItems.get(i).getBounds().contains(x, y)) {
                return textItems.get(i);
            }
        }
        return null;
    }

    private void showInputDialog(final float x, final float y) {
        final EditText editText = new EditText(getContext());
        new AlertDialog.Builder(getContext()).setTitle("添加文字").setView(editText)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = editText.getText().toString();
                        // Text that is only whitespace is dropped, but accepted text is kept
                        // untrimmed. The new item takes focus so it can be dragged or restyled
                        // right away.
                        if (!TextUtils.isEmpty(text.trim())) {
                            TextItem item = new TextItem(text, x, y);
                            applyColorAndSize(item);
                            textItems.add(item);
                            focusItem = item;
                            invalidate();
                        }
                    }
                }).setNegativeButton("取消", null).show();
    }

    /**
     * 一段文字：x为左边，y为基线，都是图片坐标
     */
    private static class TextItem {

        private final String text;

        private float x;

        private float y;

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        private TextItem(String text, float x, float y) {
            this.text = text;
            this.x = x;
            this.y = y;
        }

        private RectF getBounds() {
            // ascent is negative, so the box runs from above the baseline down to the descent
            // below it. A new rect is built on every call.
            return new RectF(x, y + paint.ascent(), x + paint.measureText(text), y + paint.descent());
        }

    }

}
