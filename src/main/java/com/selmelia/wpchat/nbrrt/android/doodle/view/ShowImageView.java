/*
 * An ImageView that adds no behaviour to its superclass; its two constructors let code and layout
 * XML both create it.
 */
package com.selmelia.wpchat.nbrrt.android.doodle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 涂鸦主界面上显示正在编辑的图片
 */
public class ShowImageView extends ImageView {

    public ShowImageView(Context context) {
        super(context);
    }

    public ShowImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
