// Stands in for the andframe library class TextViewHtmlUtils: sets HTML text on a TextView.
package com.selmelia.andframe.bigapple.utils.textviewhtml;

import android.text.Html;
import android.widget.TextView;

public abstract class TextViewHtmlUtils {

    public static void setTextByHtml(TextView textView, String html) {
        textView.setText(Html.fromHtml(html));
    }

    /**
     * imageGetter supplies the drawables for img tags.
     */
    public static void setTextByHtml(TextView textView, String html, Html.ImageGetter imageGetter) {
        textView.setText(Html.fromHtml(html, imageGetter, null));
    }
}
