/*
 * Holds the nullable title, content and negative and positive button labels for cancellation
 * cooling-off period tips.
 */
package com.xd.intl.account.entity

data class CancellationCoolingOffPeriodTips(
    val title: String?,
    val content: String?,
    val negativeButton: String?,
    val positiveButton: String?
)
