/*
 * Handles the real-name error (40312): a dialog with the server's title, text and buttons. The
 * negative button gives up (fail), the positive one tries the login again (retry) once the user
 * has completed the real-name check.
 */
package com.xd.intl.account.utils

import android.app.Activity
import com.xd.intl.common.utils.Res
import com.xd.intl.common.widget.XDCommonDialog

object ErrorHandler {

    fun handleUnrealNameError(
        activity: Activity,
        errorDataMap: Map<String, Any>?,
        fail: () -> Unit,
        retry: () -> Unit
    ) {
        val text = { key: String, res: String -> errorDataMap?.get(key) as? String ?: Res.getStringValue(activity, res) }
        XDCommonDialog.newInstance(
            text("title", "xdg_real_name_title"),
            text("content", "xdg_real_name_content"),
            false,
            text("negativeButton", "tds_cancel"),
            text("positiveButton", "tds_retry"),
            fail,
            fail,
            {
                retry()
                false
            }
        ).show(activity.fragmentManager, "XDCommonDialog")
    }
}
