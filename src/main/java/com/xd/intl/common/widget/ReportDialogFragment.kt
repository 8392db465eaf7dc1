/*
 * The customer-service / report page, shown like any SDK web page.
 */
package com.xd.intl.common.widget

class ReportDialogFragment : WebViewDialogFragment() {
    companion object {
        fun newInstance(title: String, url: String): ReportDialogFragment =
            ReportDialogFragment().apply { arguments = args(title, url) }
    }
}
