/*
 * Resolves image sources in Android Html text to emoticon drawables by looking each source up in a
 * map of drawable ids and sizing the result to the constructor's width and height.
 */
package com.selmelia.wpchat.nbrrt.android.resource;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;

import java.util.Map;

public class ImgGetter4Bq implements Html.ImageGetter {

    private final Context context;
    private final Map<String, Integer> bqImageMap;
    private final int width;
    private final int height;

    public ImgGetter4Bq(Context context, Map<String, Integer> bqImageMap, int width, int height) {
        this.context = context;
        this.bqImageMap = bqImageMap;
        this.width = width;
        this.height = height;
    }

    @Override
    public Drawable getDrawable(String source) {
        // A source with no entry in the map has no emoticon, so no drawable is returned.
        Integer resid = bqImageMap.get(source);
        if (resid == null) {
            return null;
        }

        Drawable drawable = context.getResources().getDrawable(resid);
        // A drawable's bounds start empty, so without this it would occupy no space in the text.
        drawable.setBounds(0, 0, width, height);
        return drawable;
    }

}
