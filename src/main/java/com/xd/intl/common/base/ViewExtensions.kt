/*
 * Shorthands for a view's visibility.
 */
package com.xd.intl.common.base

import android.view.View

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}
