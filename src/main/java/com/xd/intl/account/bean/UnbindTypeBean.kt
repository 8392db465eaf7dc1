/*
 * An unbind request: the type to remove and the verification code that confirms it.
 */
package com.xd.intl.account.bean

data class UnbindTypeBean(val loginType: Int, val secret: String?)
