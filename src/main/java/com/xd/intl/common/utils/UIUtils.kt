/*
 * dp to pixels.
 */
package com.xd.intl.common.utils

import android.content.Context
import android.content.res.Resources

object UIUtils {
    /**
     * The +0.5 rounds to the nearest pixel: 10dp at density 2.625 gives 26.25 + 0.5 = 26.75, which
     * becomes 26. This overload uses the system display's density.
     */
    fun dp2px(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    fun dp2px(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
