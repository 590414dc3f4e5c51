// Stands in for the andframe library class SpannableStringUtils: text shown as one image.
package com.selmelia.andframe.bigapple.utils.textviewhtml.span;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

public abstract class SpannableStringUtils {

    /**
     * The whole text is covered by the drawable, while the text itself (e.g. an img tag) stays
     * underneath.
     */
    public static SpannableString getImageSpan(Context context, String text, int drawableResId) {
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new ImageSpan(context, drawableResId), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
}
