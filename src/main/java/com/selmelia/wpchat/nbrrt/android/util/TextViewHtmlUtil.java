/*
 * Sets a TextView's text from HTML through the framework TextViewHtmlUtils. The image getter
 * passed in is an ImgGetter4Bq, built from ImagesResource.getBqImageMap() and the requested image
 * width and height.
 */
package com.selmelia.wpchat.nbrrt.android.util;

import android.content.Context;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.textviewhtml.TextViewHtmlUtils;
import com.selmelia.wpchat.nbrrt.android.resource.ImagesResource;
import com.selmelia.wpchat.nbrrt.android.resource.ImgGetter4Bq;

public abstract class TextViewHtmlUtil {

    public static void setTextByBqImg(Context context, TextView textView, String sourceStr, int imgWidth, int imgHeight) {
        TextViewHtmlUtils.setTextByHtml(textView, sourceStr, new ImgGetter4Bq(context, ImagesResource.getBqImageMap(),
                    imgWidth, imgHeight));
    }
}
