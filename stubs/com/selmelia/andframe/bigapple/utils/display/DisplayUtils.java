// Stands in for the andframe library class DisplayUtils: dp to pixel conversion.
package com.selmelia.andframe.bigapple.utils.display;

import android.content.Context;

public abstract class DisplayUtils {

    public static float getPxByDp(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
